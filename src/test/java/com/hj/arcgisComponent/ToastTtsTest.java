/*
 * Tests the toast, confirm-dialog and text-to-speech modules through Robolectric shadows, with
 * Page recording toasts, callbacks and speech as lines. Toast checks cover the custom view's text,
 * gravity, duration and icon, and the cancelling of the previous toast. Confirm checks cover
 * titles, button callbacks and dismissal. The speech tests cover the language warning, pitch and
 * rate calls, queued speaking, and shutdown on activity stop.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.dcloud.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToastTtsTest {

    /**
     * Returns the toast most recently shown, as recorded by the shadow.
     */
    private static Toast toast(Page page, String args) throws Exception {
        page.step("{call:'toast.showToast',args:[" + args + "]}");
        return ShadowToast.getLatestToast();
    }

    private static int icon(Toast toast) {
        ImageView image = toast.getView().findViewById(R.id.toast_icon);
        // Returns View.GONE when the icon is hidden, otherwise the resource id its drawable was
        // created from, so one int compares against either.
        return image.getVisibility() == View.GONE ? View.GONE : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showToastShowsTheCustomViewWithItsIcon() throws Exception {
        Page page = Page.start();
        Toast success = toast(page, "{title:'已保存',icon:'success'}");
        assertEquals("已保存", ((TextView) success.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(Gravity.CENTER, success.getGravity());
        assertEquals(Toast.LENGTH_SHORT, success.getDuration());
        assertEquals(R.mipmap.toast_icon_right, icon(success));
        Toast warning = toast(page, "{title:'注意',icon:'warning',duration:3000}");
        // Showing a new toast cancels the one before it.
        assertTrue(shadowOf(success).isCancelled());
        assertEquals(R.mipmap.toast_icon_warning, icon(warning));
        assertEquals(Toast.LENGTH_LONG, warning.getDuration());
        // Both 'none' and a missing icon hide the image.
        assertEquals(View.GONE, icon(toast(page, "{title:'a',icon:'none'}")));
        Toast plain = toast(page, "{title:'b'}");
        assertEquals(View.GONE, icon(plain));
        page.step("{call:'toast.hideToast'}");
        assertTrue(shadowOf(plain).isCancelled());
        // Each shown toast logs its title once, in showing order.
        assertEquals(Arrays.asList("toast 已保存", "toast 注意", "toast a", "toast b"), page.lines("toast"));
    }

    @Test
    public void confirmAnswersOkAndCancel() throws Exception {
        Page page = Page.start();
        page.step("{call:'toast.confirm',args:[{title:'删除',content:'确定删除吗'}]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.failure_title)).getText().toString());
        assertEquals("确定删除吗", ((TextView) dialog.findViewById(R.id.failure_content)).getText().toString());
        page.step("{click:'确定'}");
        // The OK button answers "ok" and closes the dialog.
        assertEquals(Arrays.asList("callback toast.confirm \"ok\""), page.lines("callback"));
        assertFalse(dialog.isShowing());
        page.step("{call:'toast.confirm',args:[{content:'继续吗'}]}");
        Dialog second = ShadowDialog.getLatestDialog();
        // Without a title the dialog shows the default text checked here.
        assertEquals("提示", ((TextView) second.findViewById(R.id.failure_title)).getText().toString());
        page.step("{click:'取消'}");
        assertEquals("callback toast.confirm \"cancel\"", page.lines("callback").get(1));
        assertFalse(second.isShowing());
        // Even empty arguments show a dialog, which hideConfirm then dismisses.
        page.step("{call:'toast.confirm',args:[{}]}");
        page.step("{call:'toast.hideConfirm'}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ttsWarnsWithoutChineseThenSpeaksAndStops() throws Exception {
        Page page = Page.start();
        // With shadow state reset, init shows a warning toast and then emits the init event; the
        // next test, which makes no reset, sees no toast.
        ShadowTextToSpeech.reset();
        page.step("{call:'tts.init'}");
        assertEquals(Arrays.asList("toast 语音模块加载失败", "moduleEvent tts init {}"), page.lines.subList(page.lines.size() - 2, page.lines.size()));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.CHINA, shadowOf(tts).getCurrentLanguage());
        page.step("{call:'tts.setPitch',args:[1.5]}");
        page.step("{call:'tts.setSpeechRate',args:[0.8]}");
        page.step("{call:'tts.speak',args:['前方路口']}");
        page.step("{call:'tts.speak',args:['请右转']}");
        // QUEUE_ADD queues the second utterance after the first instead of flushing it.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        assertEquals(Arrays.asList("spoken 前方路口", "spoken 请右转"), page.lines("spoken"));
        assertTrue(page.lines("error").isEmpty());
        page.step("{activity:'pause'}");
        page.step("{activity:'stop'}");
        // Activity stop shuts the engine down; speaking afterwards and another resume, pause and
        // stop cycle must log no errors.
        assertTrue(shadowOf(tts).isShutdown());
        page.step("{call:'tts.speak',args:['再见']}");
        page.step("{activity:'resume'}");
        page.step("{activity:'pause'}");
        page.step("{activity:'stop'}");
        assertTrue(page.lines("error").isEmpty());
    }

    @Test
    public void ttsWithChineseGivesNoWarning() throws Exception {
        Page page = Page.start();
        page.step("{call:'tts.init'}");
        List<String> lines = page.lines;
        assertEquals("moduleEvent tts init {}", lines.get(lines.size() - 1));
        page.step("{call:'tts.speak',args:['前方路口']}");
        assertEquals(Arrays.asList("spoken 前方路口"), page.lines("spoken"));
        assertTrue(page.lines("toast").isEmpty());
    }
}
