package unnamed;

/**
 * The size of the list banners as the network config gives it: a fixed width and height in dp
 * (0 when not given) and whether the medium banner is used.
 */
public class InfoObject {

    public int width;
    public int height;
    public boolean mediumBanner;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMediumBanner() {
        return mediumBanner;
    }
}
