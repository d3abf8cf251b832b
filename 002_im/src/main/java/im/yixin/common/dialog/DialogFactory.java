/*
 * Builds dialogs whose theme depends on the platform level. On Lollipop and later, both the
 * AlertDialog.Builder and the ProgressDialog use the Material light alert theme; on older releases
 * they use the Holo light dialog theme. Callers get an unshown builder or dialog and configure it
 * themselves.
 */
package im.yixin.common.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * Description: 创建对话框的工厂
 */
public class DialogFactory {

    public static AlertDialog.Builder createAlertDialog(Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        return builder;
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            progressDialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        return progressDialog;
    }
}
