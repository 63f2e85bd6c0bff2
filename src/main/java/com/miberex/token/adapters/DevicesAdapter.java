/*
 * Shows devices in a list with an on/off switch and, in edit mode, a name field. Switch presses go
 * to the Listener. Name edits are collected in an EditDeviceNamesRequest instead of being written
 * to the items, until updateNames copies them onto matching devices by id and starts a fresh
 * request. setMode chooses which views each row shows.
 */
package com.miberex.token.adapters;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.volley.model.Device;
import com.miberex.token.volley.request.EditDeviceNamesRequest;

import java.util.ArrayList;

public class DevicesAdapter extends BaseRecycleAdapter<Device, DevicesAdapter.ViewHolder> {
    public interface Listener {
        void onToggleDevice(Device device, boolean isOn);
    }

    /**
     * Normal mode shows the name and uuid lines, and edit mode hides them and shows the editable
     * name field.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    private int mode = MODE_NORMAL;

    private Listener listener;

    /**
     * Holds the pending renames. isDataChanged reports true once it holds any entry.
     */
    private EditDeviceNamesRequest editDeviceRequest = new EditDeviceNamesRequest();


    public DevicesAdapter() {
        super(new ArrayList<Device>());
    }

    public boolean isDataChanged() {
        return !editDeviceRequest.isEmpty();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public DevicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_device, parent, false);
        return new DevicesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DevicesAdapter.ViewHolder holder, int position) {
        Device item = getItem(position);
        holder.firstLine.setText(item.getName());

        // The uuid line is hidden when the uuid is null or empty.
        String secondLine = item.getUuid();
        if (secondLine != null && !secondLine.isEmpty()) {
            holder.secondLine.setText(secondLine);
            holder.secondLine.setVisibility(View.VISIBLE);
        } else
            holder.secondLine.setVisibility(View.GONE);

        // On a rebind the holder is still attached as the listener, so setChecked reaches
        // onCheckedChanged, whose isPressed check drops that change.
        holder.toggle.setChecked(item.isActive());
        holder.toggle.setOnCheckedChangeListener(holder);


        holder.editField.setText(item.getName());
        // On a rebind, setText above reaches the watcher with the stored name. afterTextChanged
        // skips it as unchanged. It is taken off before it is added, so a rebind adds no second one.
        holder.editField.removeTextChangedListener(holder);
        holder.editField.addTextChangedListener(holder);

        switch (mode) {
            case MODE_EDIT: {
                holder.infoContainer.setVisibility(View.GONE);
                holder.editField.setVisibility(View.VISIBLE);
                break;
            }
            case MODE_NORMAL: {
                holder.editField.setVisibility(View.GONE);
                holder.infoContainer.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * With updateImmediate false, the new mode appears only on the next rebind.
     */
    public void setMode(int mode, boolean updateImmediate) {
        this.mode = mode;
        if (updateImmediate)
            notifyDataSetChanged();
    }

    public void clearRequest() {
        editDeviceRequest.clear();
    }

    public void updateNames() {
        // Entries are applied in request order, so when several entries share an id the last one
        // wins. Devices with a null id are never renamed.
        for (EditDeviceNamesRequest.SimpleDevice device : editDeviceRequest.getDevices()) {
            for (Device item : objects) {
                if (item.getId() != null && item.getId().equals(device.getId())) {
                    item.setName(device.getName());
                }
            }
        }
        notifyDataSetChanged();

        // A new request replaces the old one rather than clearing it, so a reference obtained
        // earlier from getEditedDevices still holds the applied entries.
        editDeviceRequest = new EditDeviceNamesRequest();
    }

    public EditDeviceNamesRequest getEditedDevices() {
        return editDeviceRequest;
    }


    public class ViewHolder extends BaseRecycleAdapter.ViewHolder implements CompoundButton.OnCheckedChangeListener, TextWatcher {

        ViewGroup infoContainer;
        TextView firstLine;
        TextView secondLine;

        SwitchCompat toggle;

        EditText editField;


        public ViewHolder(View view) {
            super(view);

            infoContainer = (ViewGroup) view.findViewById(R.id.info_container);

            firstLine = (TextView) view.findViewById(R.id.first_line);
            secondLine = (TextView) view.findViewById(R.id.second_line);

            toggle = (SwitchCompat) view.findViewById(R.id.toggle);

            editField = (EditText) view.findViewById(R.id.edit_field);
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user presses are forwarded, and changes made while binding are dropped.
            if (!buttonView.isPressed())
                return;

            Device device = getItem(getAdapterPosition());
            if (listener != null)
                listener.onToggleDevice(device, isChecked);
        }

        // region TextWatcher

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Device device = getItem(getAdapterPosition());
            String originalName = device.getName();
            String newName = s.toString();
            // A null stored name or unchanged text adds nothing. Any other change passes the
            // device id and new text to addDevice, while the device's own name stays as it was
            // until updateNames.
            if (originalName == null || originalName.equals(newName)) return;

            editDeviceRequest.addDevice(new EditDeviceNamesRequest.SimpleDevice(device.getId(), newName));
        }

        // endregion TextWatcher
    }
}
