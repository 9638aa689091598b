package com.quararex.sdw.woa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quararex.sdw.woa.uis.interfaces.OpenAPIForUI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Billing;

/** The SDK's charge and pay pages, drawn into a plain activity as a caller's activity. */
@RunWith(RobolectricTestRunner.class)
public class SdwChargeScreensTest extends SdwTestBase {
    Activity activity;

    void open(String account) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        startOA();
        signIn(account, "pw");
    }

    String title() {
        return ((TextView) activity.findViewById(1)).getText().toString();
    }

    String text(String key) {
        return LocalizedStrings.getString(key, activity);
    }

    <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    void click(int buttonId) {
        for (Button button : views(Button.class)) {
            if (button.getId() == buttonId && !(button instanceof RadioButton)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + buttonId + " on " + title());
    }

    void chooseRow(int row) {
        views(ChargeItemLayout.class).get(row).performClick();
    }

    @Test
    public void chargeCenterNeedsALoginAndItsBackCancels() throws Exception {
        Heard heard = new Heard();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenAPIForUI.chargeContainUI(activity, heard);
        assertTrue(next(heard.events).startsWith("onUnLogin:"));
        signIn("mia", "pw");
        OpenAPIForUI.chargeContainUI(activity, heard);
        assertEquals(text("title_charge_center"), title());
        assertEquals(5, views(ChargeItemLayout.class).size());

        chooseRow(4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u62B1\u6B49"));
        chooseRow(2);
        assertEquals(text("title_bank_charge"), title());
        click(9);
        assertEquals(text("title_charge_center"), title());
        click(3);
        assertEquals("onCancel:", next(heard.events));
        OpenAPIForUI.back(heard);
        assertEquals("onCancel:", next(heard.events));

        OpenAPIForUI.setLanguage(true);
        OpenAPIForUI.chargeContainUI(activity, heard);
        assertEquals("Charge center", title());
        OpenAPIForUI.setLanguage(false);
    }

    @Test
    public void smsChargeChecksThePhoneAndIsRefusedUnpaid() throws Exception {
        open("noah");
        Heard heard = new Heard();
        OpenAPIForUI.chargeContainUI(activity, heard);
        chooseRow(0);
        assertEquals(text("title_sms_charge"), title());
        assertEquals(2, views(RadioButton.class).size());
        click(15);
        assertEquals(text("prompt_input_phone"), ShadowToast.getTextOfLatestToast());

        views(EditText.class).get(0).setText(PHONE);
        click(15);
        List<TextView> confirm = views(TextView.class);
        assertTrue(confirm.stream().anyMatch(view -> view.getText().toString().equals("noah")));
        click(6);
        assertTrue(data(next(heard.events)).getString("Message").startsWith("charge refused"));
    }

    @Test
    public void phoneCardChargeOfAUnicomCardIsRefusedUnpaid() throws Exception {
        open("olga");
        Heard heard = new Heard();
        OpenAPIForUI.chargeContainUI(activity, heard);
        chooseRow(1);
        views(RadioButton.class).get(2).setChecked(true);
        click(15);
        assertEquals(text("prompt_ct_message"), ShadowToast.getTextOfLatestToast());

        views(RadioButton.class).get(1).setChecked(true);
        click(15);
        assertEquals(1, views(RadioButton.class).size());
        click(15);
        assertEquals(text("prompt_null_serialno"), ShadowToast.getTextOfLatestToast());
        views(EditText.class).get(0).setText("S123");
        views(EditText.class).get(1).setText("P456");
        click(15);
        click(6);
        assertTrue(data(next(heard.events)).getString("Message").startsWith("charge refused"));
    }

    @Test
    public void gameCardChargeOfAPaidAccountEndsOnTheSuccessPage() throws Exception {
        open("piet");
        Billing.setPaid("piet", 0);
        Heard heard = new Heard();
        OpenAPIForUI.chargeContainUI(activity, heard);
        chooseRow(3);
        assertEquals("piet", views(EditText.class).get(0).getText().toString());
        click(15);
        assertEquals(text("prompt_null_cardno"), ShadowToast.getTextOfLatestToast());
        views(EditText.class).get(1).setText("G1");
        views(EditText.class).get(2).setText("GP");
        click(15);
        click(6);
        waitFor(() -> views(Button.class).stream().anyMatch(button -> button.getId() == 9));
        click(9);
        assertEquals("onSuccess:{Message:Operation is successful}", next(heard.events));
    }

    @Test
    public void payScreenReportsAZeroBalance() throws Exception {
        open("quin");
        Heard heard = new Heard();
        OpenAPIForUI.payContainUI("P1", "A100", "30", "game", activity, heard);
        assertEquals(text("title_pay"), title());
        click(0x11);
        assertTrue(data(next(heard.events)).getString("Message").equals("balance is zero"));
    }
}
