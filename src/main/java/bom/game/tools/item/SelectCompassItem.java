/*
 * A grid cell model in which only tuck can change after construction; the image, the pro flag and
 * id are fixed.
 */
package bom.game.tools.item;

/**
 * A crosshair style in the grid. id is its index into CompassImage.getCompassImage(); tuck marks
 * a favourite.
 */
public class SelectCompassItem {
    /**
     * The drawable resource id shown in the cell, kept apart from id, which is the array index.
     */
    private final int image;
    private boolean tuck;
    private final boolean pro;
    /**
     * In CompassImage's order, ids 0 to 21 are the normal images and 22 to 84 the pro ones.
     */
    private final int id;

    public SelectCompassItem(int image, boolean tuck, boolean pro, int id) {
        this.image = image;
        this.tuck = tuck;
        this.pro = pro;
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public boolean isTuck() {
        return tuck;
    }

    public void setTuck(boolean tuck) {
        this.tuck = tuck;
    }

    public boolean isPro() {
        return pro;
    }

    public int getId() {
        return id;
    }
}
