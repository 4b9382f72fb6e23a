/*
 * Stand-in for the VIP (billing) module (not rebuilt here): the user is never a paid member, and
 * buying is not offered.
 */
package module.vip;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

public final class VipEntry {

    private VipEntry() {
    }

    /**
     * Shows the entry's unpaid state; a tap tells that buying is not available.
     */
    public static void bind(Activity activity, View entry) {
        ((TextView) entry).setText("开通VIP");
        entry.setOnClickListener(v -> ToastUtils.showShort("暂不支持购买"));
    }
}
