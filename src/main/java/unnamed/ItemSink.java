/*
 * Takes int items, reports a segment kind and gives successor records.
 */
package unnamed;

public interface ItemSink {

    void accept(int item);
    int getSegmentKind();
    SatelliteRecord getSuccessor(SatelliteRecord item);
}
