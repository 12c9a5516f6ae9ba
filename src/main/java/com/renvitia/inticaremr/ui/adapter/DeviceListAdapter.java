/*
 * Feeds a list view with one row per scanned BLE device, read from the inherited items list.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, writes the name and
 * address into the row's one TextView, and on a tap hands that row's device to Global.sendMsg
 * under ID.MSG_CHOOSE_DEVICE.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BLEDeviceBO;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.util.Global;

/**
 * Scanned BLE devices, one row each with the device name and address. Tapping a row posts
 * MSG_CHOOSE_DEVICE with the device, which the device screen answers by binding it.
 */
public class DeviceListAdapter extends CommandAdapter<BLEDeviceBO> {

    public DeviceListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder from an earlier call, so findViewById runs
        // only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_listtext, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final BLEDeviceBO device = items.get(position);
        // A device that does not advertise a name is listed by its address only.
        String name = TextUtils.isEmpty(device.getName()) ? "" : device.getName() + "\n";
        holder.text_content.setText(name + device.getAddress());
        // The listener is set on every call because a recycled row would otherwise still send the
        // device it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.sendMsg(ID.MSG_CHOOSE_DEVICE, device);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView text_content;

        public ViewHolder(View convertView) {
            text_content = (TextView) convertView.findViewById(R.id.text_content);
        }
    }
}
