package unnamed;

/**
 * Size (dp) and date format of the chart image the share action renders (ShareChartTask).
 */
public class ShareImageSettings {
    public int width = 600;
    public int height = 400;
    public String dateFormat = "dd MMM yyyy kk:mm";

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
