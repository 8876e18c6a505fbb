package unnamed;

public interface IntListener {
    void onSelected(int selection);
    void onChanged(int newValue);
}
