package im.yixin.paysdk.paygate.adapter;

/**
 * Note group drawn by QrCodeHolder. hint is the QR image source and code appears in the message.
 */
public class HintItem extends PayItemGroup<PayItem> {

    private final String code;
    private String hint;

    public HintItem(String title, String code, String hint) {
        super(PayGateAdapter.TYPE_NOTE, title);
        this.code = code;
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int getViewType() {
        // 2 selects QrCodeHolder.
        return 2;
    }

    public String getCode() {
        return code;
    }
}
