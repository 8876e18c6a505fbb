package unnamed;

public interface ItemSink {

    void accept(int item);
    int size();
    SatelliteRecord attach(SatelliteRecord item);
}
