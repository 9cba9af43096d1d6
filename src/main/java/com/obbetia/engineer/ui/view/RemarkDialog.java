/*
 * Dialog that lists an order's remarks and lets the user add new ones. showDialog draws the given
 * remarks and shows the dialog. Each added remark is timestamped, drawn, added to the list, and
 * then the whole list is sent at once through the IOrderLogic. setOrderLogic and showDialog must
 * both have been called before the add button is used.
 */
package com.obbetia.engineer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.repair.OrderRemark;
import com.obbetia.engineer.logic.repair.IOrderLogic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemarkDialog extends Dialog {
    public Context context;

    private EditText remarkContentEd;

    private LinearLayout remarkLay;
    private LayoutInflater inflater;

    /**
     * This is the same list object passed to showDialog, so added remarks also appear in the
     * caller's list.
     */
    private List<OrderRemark> remarks;
    private String orderId;

    private IOrderLogic orderLogic;

    public RemarkDialog(Context context) {
        super(context, R.style.TipsDialog);
        this.context = context;
        inflater = LayoutInflater.from(context);

        setContentView(R.layout.r_dialog_remark);
        bindView();
    }

    private void bindView() {
        remarkContentEd = (EditText)findViewById(R.id.remark_content_ed);
        remarkLay = (LinearLayout)findViewById(R.id.remark_lay);

        Button remarkAddBtn = (Button)findViewById(R.id.remark_add_btn);
        remarkAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but text made only of spaces is not empty and is
                // accepted.
                if (remarkContentEd.getText().toString().isEmpty())
                    return;

                Date now = new Date();
                // The timestamp uses the device's default time zone and locale.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                OrderRemark remark = new OrderRemark();
                remark.setRemark(remarkContentEd.getText().toString());
                remark.setTime(fmt.format(now));
                addRemark(remark.getRemark(), remark.getTime());
                if (null == remarks)
                    remarks = new ArrayList<>();
                remarks.add(remark);

                // Every add resends the full remark list, not only the new entry; there is no
                // separate save step, and cancel only closes the dialog.
                submitRemarks();
            }
        });

        Button cancelBtn = (Button)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submitRemarks() {
        orderLogic.modifyRemark(orderId, remarks);
    }

    private void addRemark(String remark, String time) {
        // Inflated with no parent, so the item's root layout_ attributes are not applied when it
        // is added.
        View remarkView = inflater.inflate(R.layout.r_remark_item, null);
        TextView tv = (TextView)remarkView.findViewById(R.id.remark_content);
        tv.setText(remark);
        tv = (TextView)remarkView.findViewById(R.id.remark_time);
        tv.setText(time);
        remarkLay.addView(remarkView);
    }

    public void showDialog(String id, List<OrderRemark> rs) {
        this.orderId = id;
        // Removes the rows of any earlier order before the new ones are drawn.
        remarkLay.removeAllViews();
        // Without this, remarks kept from an earlier order would be submitted under the new order
        // id; a null list starts a new one when a remark is added.
        remarks = rs;
        if (null != rs) {
            for (OrderRemark remark : rs) {
                addRemark(remark.getRemark(), remark.getTime());
            }
        }
        show();
    }

    public IOrderLogic getOrderLogic() {
        return orderLogic;
    }

    public void setOrderLogic(IOrderLogic orderLogic) {
        this.orderLogic = orderLogic;
    }
}
