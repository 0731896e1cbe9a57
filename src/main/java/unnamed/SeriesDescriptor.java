/*
 * Carries a series id, sequence, scale and label and turns them into result objects. It builds a
 * CodedMessage from the id and label, and CircleSymbol values from all four fields.
 */
package unnamed;

public class SeriesDescriptor extends ResultFactory {
    public int seriesId;
    public int sequence;
    public final float scale;
    public final String label;
    
    public SeriesDescriptor(int seriesId, int sequence, float scale, String label) {
        this.seriesId = seriesId;
        this.sequence = sequence;
        this.scale = scale;
        this.label = label;
    }
    
    @Override
    public CodedMessage getPrimary() {
        return new CodedMessage(this.seriesId, this.label);
    }
    
    @Override
    public XmlWritable getSecondary() {
        return new CircleSymbol(this.seriesId, this.sequence, this.scale, this.label);
    }
    
    @Override
    public XmlWritable getByKey(int key, String symbol) {
        // Uses key as both the id and the sequence, ignores symbol, and keeps this descriptor's
        // scale and label.
        return new CircleSymbol(key, key, this.scale, this.label);
    }

    public int getSeriesId() {
        return this.seriesId;
    }

    public float getScale() {
        return this.scale;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
