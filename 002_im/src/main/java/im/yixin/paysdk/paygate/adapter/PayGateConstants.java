/*
 * Groups integer codes for the pay gate: a group type, the view kinds for header, item and footer
 * rows, and the voucher states.
 */
package im.yixin.paysdk.paygate.adapter;

public interface PayGateConstants {
    public static final int TYPE_PAY_GROUP = 1;


    interface ViewKinds {
        public static final int KIND_HEADER = 0;
        public static final int KIND_ITEM = 1;
        public static final int KIND_FOOTER = 2;

    }

    interface VoucherStates {
        int STATE_NORMAL = 0;
        int STATE_DISABLED = 2;
        int STATE_EXPIRED = 3;
    }
}
