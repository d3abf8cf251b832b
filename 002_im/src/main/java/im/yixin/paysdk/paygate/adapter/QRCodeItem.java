package im.yixin.paysdk.paygate.adapter;

/**
 * Note group drawn by QrCodeHolder. imageUrl is the QR image source and message appears in the
 * scan text.
 */
public class QRCodeItem extends AdapterHeader<ChildItem> {

    private final String message;
    private String imageUrl;

    public QRCodeItem(String title, String message, String imageUrl) {
        // 4 is the inline QR code group's id.
        super(4, title);
        this.message = message;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getViewType() {
        // 2 selects QrCodeHolder.
        return 2;
    }

    public String getMessage() {
        return message;
    }
}
