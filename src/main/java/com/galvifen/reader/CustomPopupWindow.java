/*
 * Shows a four-option dropdown below a given anchor view, with its right edge lined up with the
 * anchor's right edge. The constructor builds the PopupWindow once from a layout, and show and
 * dismiss reuse it afterwards. Tapping an option passes its 1-based position to the registered
 * listener, if there is one, and then closes the popup.
 */
package com.galvifen.reader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ocr.ui.util.DimensionUtil;
import com.galvifen.en.R;

//创建自定义的PopupWindow
public class CustomPopupWindow {
    private Context context;
    private View anchorView;
    private PopupWindow popupWindow;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    /**
     * Optional, and can be set after construction, because each click reads this field at the
     * moment of the tap.
     */
    private OnOptionSelectedListener listener;

    public CustomPopupWindow(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initPopupWindow();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    private void initPopupWindow() {
        // 创建弹框布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_window_layout, null);

        // 设置弹框宽度和高度（可根据需求调整，也可使用固定值）
        int width = DimensionUtil.dpToPx(160);
        // The width is fixed at 160 dp converted to pixels, and the height follows the content;
        // show relies on this fixed width for its right alignment.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(popupView, width, height, true);

        // 设置背景（透明点击外部可关)
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A background drawable together with outside touchability lets a tap outside the
        // focusable popup close it.
        popupWindow.setOutsideTouchable(true);

        // 适配动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // 查找弹框中的选项并设置点击事件
        TextView option1 = popupView.findViewById(R.id.option1);
        TextView option2 = popupView.findViewById(R.id.option2);
        TextView option3 = popupView.findViewById(R.id.option3);
        TextView option4 = popupView.findViewById(R.id.option4);

        // Each option calls the listener first and dismisses after, so the callback runs while the
        // popup is still open.
        option1.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionSelected(1); // 返回选项1
            }
            popupWindow.dismiss();
        });
        option2.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionSelected(2); // 返回选项2
            }
            popupWindow.dismiss();
        });
        option3.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionSelected(3); // 返回选项3
            }
            popupWindow.dismiss();
        });
        option4.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionSelected(4); // 返回选项4
            }
            popupWindow.dismiss();
        });
    }

    /**
     * 显示弹框
     */
    public void show() {
        // Does nothing while the popup is already open, so repeated calls do not show it twice.
        if (popupWindow != null && !popupWindow.isShowing()) {
            // 获取锚点视图在屏幕上的位置
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);

            // 计算弹框的位置（显示在锚点视图下方，右边对齐）
            int x = location[0] + anchorView.getWidth() - popupWindow.getWidth();
            int y = location[1] + anchorView.getHeight();

            // 显示弹框
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * 关闭弹框
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
