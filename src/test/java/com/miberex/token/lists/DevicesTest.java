/*
 * Reaches the devices screen, from Home or directly, and checks it against the test server. The
 * tests show that the per-row switch and a rename reach the server, that a refresh picks up a
 * change made outside the app, and that rebinding a row with other data leaves neither a stale
 * second line nor extra text watchers. Server state is read back through server.deviceByUuid, and
 * screen state through the RecyclerView's view holders.
 */
package com.miberex.token.lists;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.DevicesActivity_;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.adapters.DevicesAdapter;
import com.miberex.token.volley.model.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: Home -> devices (GET /me/devices), switch -> PATCH /devices/{id}, rename -> PATCH /me/devices. */
public class DevicesTest extends AppTestBase {

    @Test
    public void switchOffThisDeviceThenRename() {
        signIn();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.devices).performClick();
        DevicesActivity_ screen = launch(nextStarted());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Two devices are listed, and row 0 is this phone.
        waitFor("the devices", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pixel 7", ((TextView) row.findViewById(R.id.first_line)).getText().toString());

        // This phone's own device asks first.
        View toggle = row.findViewById(R.id.toggle);
        // Marks the toggle pressed, as during a real tap, before clicking it.
        toggle.setPressed(true);
        toggle.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends the switch; the wait reads the server's record until active
        // is false.
        waitFor("the switch to reach the server", () -> !server.deviceByUuid(DEVICE_UUID).get("active").getAsBoolean());

        // Edit mode puts a name field in each row, and save sends the typed name.
        shadowOf(screen).clickMenuItem(R.id.edit);
        idle();
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_field)).setText("Work phone");
        shadowOf(screen).clickMenuItem(R.id.save);
        waitFor("the name to reach the server", () -> "Work phone".equals(server.deviceByUuid(DEVICE_UUID).get("name").getAsString()));
        // Idles after the server has the name, so the row rebinds with it.
        idle();
        assertEquals("Work phone", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.first_line)).getText().toString());
    }

    /** Another phone switches the old phone on; pulling to refresh shows its switch on, in one row. */
    @Test
    public void refreshShowsWhatChangedElsewhere() throws Exception {
        signIn();
        DevicesActivity_ screen = launch(DevicesActivity_.intent(RuntimeEnvironment.getApplication()).get());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("the devices", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A PATCH sent straight to the server, outside the app and with its own Authorization
        // header, turns device 2 on.
        new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + "/devices/2").header("Authorization", "seed-token-sam")
                .patch(RequestBody.create(MediaType.parse("application/json"), "{\"active\":true}")).build()).execute().close();
        // Calling onRefresh directly does what a pull to refresh does and reloads the list.
        screen.onRefresh();
        waitFor("the old phone on", () -> list.findViewHolderForAdapterPosition(1) != null
                && ((CompoundButton) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.toggle)).isChecked());
        // Still two rows, so the refresh replaced the list instead of adding to it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void reboundRowShowsTheSecondLineAgain() {
        signIn();
        Robolectric.buildActivity(HomeActivity_.class).setup().get().findViewById(R.id.devices).performClick();
        RecyclerView list = launch(nextStarted()).findViewById(R.id.recycler_view);
        waitFor("the devices", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A reload lists a device with no id text in the first row, the next one this phone again.
        DevicesAdapter adapter = (DevicesAdapter) list.getAdapter();
        // Binds row 0 first to a device with an empty uuid, so the next bind must undo whatever
        // that bind changed.
        adapter.setItems(Collections.singletonList(App.getGson().fromJson("{id:'9',name:'Tablet',uuid:''}", Device.class)));
        idle();
        adapter.setItems(Collections.singletonList(App.getGson().fromJson("{id:'1',name:'Pixel 7',uuid:'" + DEVICE_UUID + "'}", Device.class)));
        idle();
        TextView second = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.second_line);
        assertEquals(View.VISIBLE, second.getVisibility());
        // The second line is visible again and carries this phone's UUID.
        assertEquals(DEVICE_UUID, second.getText().toString());
        // Nor does the name field gather one more watcher per bind.
        assertEquals(1, shadowOf((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_field)).getWatchers().size());
    }
}
