/*
 * Robolectric tests for small pickers that hand a result back: hospital, doctor, date, image and
 * the publish-choice dialog. Each test launches the picker, drives its views, and reads the result
 * through the activity's Robolectric shadow, checking against the stubserver Store where data
 * comes from the server. The doctor and image tests feed results onward with receiveResult, to
 * check what the caller or the next step does with them.
 */
package com.galratra.spreadbeauty.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.mine.WxPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    /**
     * Reads the text view with the given id from every row, in adapter order.
     */
    private static List<String> names(ListView lv, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return r;
    }

    @Test
    public void chooseHospitalReturnsTheTappedHospital() {
        Activity picker = AppTestSupport.launch(ChooseHospitalActivity.class, new Intent()).get();
        final ListView lv = (ListView) picker.findViewById(R.id.choose_hospital_list);
        // The adapter is set only once the hospital list has arrived.
        AppTestSupport.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(store.hospitals.stream().map(h -> h.name).collect(Collectors.toList()), names(lv, R.id.hospital_name));
        // Position 2 must return the third store hospital's id and name with RESULT_OK.
        lv.performItemClick(null, 2, 2);
        Intent r = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(Activity.RESULT_OK, store.hospitals.get(2).hid, store.hospitals.get(2).name),
                Arrays.asList(shadowOf(picker).getResultCode(), r.getStringExtra("hospital_id"), r.getStringExtra("hospital_name")));
    }

    @Test
    public void bookingFormPicksADoctorOfItsHospital() {
        AppTestSupport.loginAs("预约人");
        // The form passes the hospital on to the doctor picker; the test later overrides the
        // started Intent's "hid" extra.
        Intent it = new Intent().putExtra("h_id", "1").putExtra("h_name", store.hospital("1").name).putExtra("sp_name", "双眼皮");
        WxPayActivity form = AppTestSupport.launch(WxPayActivity.class, it).get();
        form.findViewById(R.id.doctor_name).performClick();
        Intent start = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseDoctorActivity.class.getName(), start.getComponent().getClassName());

        Activity picker = AppTestSupport.launch(ChooseDoctorActivity.class, start).get();
        final ListView lv = (ListView) picker.findViewById(R.id.choose_doctor_list);
        AppTestSupport.idleUntil(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("张明", "刘洋", "陈静", "杨帆"), names(lv, R.id.doctor_name));
        lv.performItemClick(null, 1, 1);
        // Row 1, 刘洋, carries doctor id "2".
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("doctor_id"));
        // Feeding the picker's result back makes the form show the chosen doctor's name.
        shadowOf(form).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("刘洋", ((TextView) form.findViewById(R.id.doctor_name)).getText().toString());

        Store.Hospital bare = new Store.Hospital(); // a hospital without doctors: the empty view
        bare.hid = store.nextId();
        store.hospitals.add(bare);
        // Reuses start with hid set to a hospital that has no doctors.
        final Activity empty = AppTestSupport.launch(ChooseDoctorActivity.class, start.putExtra("hid", bare.hid)).get();
        AppTestSupport.idleUntil(() -> empty.findViewById(R.id.doctor_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chooseDateAndChooseImageReturnTheirResults() {
        Activity date = AppTestSupport.launch(ChooseDatePopActivity.class, new Intent()).get();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, 4, 20);
        date.findViewById(R.id.date_ok_btn).performClick();
        Intent d = shadowOf(date).getResultIntent();
        // DatePicker months start at 0, so month 4 is May, shown as 1990.05.20. date_time is that
        // day's local midnight in seconds, so the expected value divides GregorianCalendar's
        // milliseconds by 1000.
        assertEquals(Arrays.asList("1990.05.20", new GregorianCalendar(1990, 4, 20).getTimeInMillis() / 1000 + ""),
                Arrays.asList(d.getStringExtra("date_text"), d.getStringExtra("date_time")));

        // camera: the shot is saved under the given name, then cropped 1:1 into <name>_crop.jpg
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // position goes back unchanged in the result, so the caller knows which image slot to
        // fill; here it is 2.
        Intent it = new Intent().putExtra("img_path_name", "topic_img_1").putExtra("position", 2);
        Activity pop = AppTestSupport.launch(ChooseImgPopActivity.class, it).get();
        pop.findViewById(R.id.takePhotoBtn).performClick();
        Intent camera = shadowOf(pop).getNextStartedActivity();
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to imgCacheDir plus the given name and ".jpg".
        assertEquals(GlobalVariable.imgCacheDir + "topic_img_1.jpg", shot.getPath());
        // Null data suffices, since the shot is already at the output path.
        shadowOf(pop).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(pop).getNextStartedActivity();
        // Crop starts on the shot's Uri with outputX 400.
        assertEquals(Arrays.asList("com.android.camera.action.CROP", shot, 400), Arrays.asList(crop.getAction(), crop.getData(), crop.getIntExtra("outputX", 0)));
        shadowOf(pop).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent r = shadowOf(pop).getResultIntent();
        assertEquals(2, r.getIntExtra("position", -1));
        // The cropped file is the given name plus "_crop.jpg", in the same directory.
        assertEquals(GlobalVariable.imgCacheDir + "topic_img_1_crop.jpg", r.getStringExtra("fileName"));
    }

    @Test
    public void publishSelectedReportsTheTappedChoice() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PublishSelectedFragment dialog = PublishSelectedFragment.getInstance();
        List<Integer> taps = new ArrayList<>();
        // The listener records each value it is passed.
        dialog.setPublishSelectedListener(taps::add);
        dialog.show(host.getSupportFragmentManager(), "publish");
        // Runs the show transaction now, so getDialog returns the dialog for the clicks below.
        host.getSupportFragmentManager().executePendingTransactions();
        int[] ids = {R.id.tv_publish_topic, R.id.tv_publish_case, R.id.iv_publish_selected_close};
        for (int id : ids) {
            dialog.getDialog().findViewById(id).performClick();
        }
        // Each click must report the clicked view's id, in click order, close included.
        assertEquals(Arrays.stream(ids).boxed().collect(Collectors.toList()), taps);
    }
}
