/*
 * An immutable banner entry fixed at construction, with only getters.
 */
package bom.game.tools.item;

/**
 * A banner page: image URL, and the jump type and address used when it is tapped.
 */
public class RotationChartItem {
    private final String image;
    private final String address;
    /**
     * A raw int. This class gives its values no meaning and only stores it beside address.
     */
    private final int addressType;

    public RotationChartItem(String image, String address, int addressType) {
        this.image = image;
        this.address = address;
        this.addressType = addressType;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public int getAddressType() {
        return addressType;
    }
}
