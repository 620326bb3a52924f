/*
 * Tests the firmware update screen and the iMate gateway form over the simulated GATT link from
 * ThermometerTest, with firmware held by StandInServer. updateScreen connects a thermometer
 * offering the OAD service and installs a recorder that copies block writes and image notify
 * config writes, forwarding every event to the app's callback. It then opens the update screen
 * through Settings. identify sends the running image header, which decides whether a newer image
 * is downloaded and offered. fill submits the iMate form, and the tests answer with a gateway and
 * acknowledgements, then check the frames and dialog messages.
 */
package com.misarex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.misarex.ThermometerTest;
import com.misarex.ble.UUIDConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.StandInServer;

public class FirmwareAndImateTest extends ThermometerTest {
    /**
     * Each add and each read takes the list's lock, so the callback can add blocks while the test
     * reads them.
     */
    private final List<byte[]> blocks = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Values written to the image notify characteristic's config descriptor, oldest first. */
    private final List<byte[]> imageNotifyConfigs = new ArrayList<>();

    /** Opens the update screen from Settings while a thermometer that offers OAD is connected. */
    private FwUpdateActivity updateScreen() {
        startMain();
        pick("iCcur-T1", ADDRESS);
        // Offers only the OAD service, with its image notify and block request characteristics.
        offer(service(UUIDConfig.OAD_SERVICE_UUID, UUIDConfig.OAD_IMAGE_NOTIFY_UUID,
                UUIDConfig.OAD_IMAGE_BLOCK_REQUEST_UUID));
        connect();
        // The recorder goes in before the screen opens. That way the notify-enable write made on
        // opening is caught as the first entry of imageNotifyConfigs.
        record();
        // left_btn on the main screen opens Settings, and Settings' firmware row opens the update
        // screen.
        return open(open(main, R.id.left_btn, SettingActivity.class), R.id.firmwareupgrade_lay, FwUpdateActivity.class);
    }

    /**
     * Copies each block as the link writes it, before the screen refills its buffer for the next,
     * and each value written to the image notify config.
     */
    private void record() {
        // The app's own callback is kept so every event can be passed on to it after recording.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().toString().equals(UUIDConfig.OAD_IMAGE_BLOCK_REQUEST_UUID)) {
                    blocks.add(c.getValue().clone());
                }
                // Forwarding lets the screen see each write complete, just as it would without the
                // recorder.
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d.getCharacteristic().getUuid().toString().equals(UUIDConfig.OAD_IMAGE_NOTIFY_UUID)) {
                    imageNotifyConfigs.add(d.getValue());
                }
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                // Notifications are only passed through, so identify still reaches the screen.
                app.onCharacteristicChanged(g, c);
            }
        });
    }

    /** The thermometer tells its running image: version (high 15 bits) and type (low bit). */
    private void identify(int ver) {
        // ver fills the low byte of the header word, whose high byte is 0, and bytes 2 and 3 give
        // the length 0x0010. For example, identify(0x10) gives 0x10 >> 1 = 8 with low bit 0, shown
        // as 8A. identify(0x13) gives 9 with low bit 1, shown as 9B.
        notifyOn(UUIDConfig.OAD_SERVICE_UUID, UUIDConfig.OAD_IMAGE_NOTIFY_UUID, new byte[] {(byte) ver, 0, 0x10, 0});
    }

    /** A 64-byte image: version 9 type B, 16 words long. */
    private static byte[] imageB9() {
        byte[] image = new byte[64];
        for (int i = 0; i < image.length; i++) {
            // The i*7 pattern makes each block's bytes differ, so a block sent in the wrong place
            // would not match.
            image[i] = (byte) (i * 7);
        }
        // Bytes 4 to 7 use the same header layout. 0x13 is version 9 with the type bit set, B, and
        // 0x10 words of 4 bytes each give the 64 bytes.
        image[4] = 0x13;
        image[5] = 0;
        image[6] = 0x10;
        image[7] = 0;
        return image;
    }

    @Test
    public void firmwareUpdateDownloadsTheNewerImageAndWritesEveryBlock() throws Exception {
        byte[] image = imageB9();
        // The server holds a 9B image under oad-b9.bin, newer than the 8A the thermometer reports
        // below.
        StandInServer.start().putFirmware("B", 9, "oad-b9.bin", image);
        FwUpdateActivity update = updateScreen();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, imageNotifyConfigs.get(0));
        identify(0x10);
        assertEquals("当前固件版本：8A", text(update, R.id.tw_target));
        assertEquals("更新固件：Version 9B", text(update, R.id.tw_file));
        assertTrue(update.findViewById(R.id.btn_start).isEnabled());

        update.findViewById(R.id.btn_start).performClick();
        ProgressBar progress = update.findViewById(R.id.pb_progress);
        // The main looper stays paused here: once it runs, the finished screen resets the bar to 0.
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s with plain sleeps, so the main looper is never run.
        while (progress.getProgress() < 100) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals(100, progress.getProgress());
        await(() -> text(update, R.id.tw_log).startsWith("Congradulations! Programming complete"));
        // 64 image bytes at 16 per block give 4 blocks.
        assertEquals(4, blocks.size());
        for (int i = 0; i < 4; i++) {
            // Each expected block is 18 bytes: the block index in byte 0, 0 in byte 1, then that
            // block's 16 image bytes. For example, block 2 carries image bytes 32 to 47.
            byte[] block = new byte[18];
            block[0] = (byte) i;
            System.arraycopy(image, i * 16, block, 2, 16);
            assertArrayEquals(block, blocks.get(i));
        }
    }

    @Test
    public void withNoNewerImageTheScreenSaysSoInsteadOfWaitingForADownload() throws Exception {
        // No firmware is put on the server here, and identify(0x13) reports the running image as
        // 9B.
        StandInServer.start();
        FwUpdateActivity update = updateScreen();
        identify(0x13);
        assertEquals("已经是最新固件", ShadowToast.getTextOfLatestToast());
        assertEquals("太好了，你使用的是最新版本哦！", text(update, R.id.tw_file));
        assertFalse(update.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    public void aDownloadCutShortSaysSoAndTheNextTryFetchesTheWholeImage() throws Exception {
        byte[] image = imageB9();
        StandInServer server = StandInServer.start();
        server.putFirmware("B", 9, "oad-b9.bin", image);
        // The second identify below gets the whole file, which is compared byte for byte with what
        // the screen saved. So only the next fetch of that path is cut.
        server.cutNext("/firmware/oad-b9.bin", 20);
        FwUpdateActivity update = updateScreen();
        identify(0x10);
        assertEquals("网络连接失败，暂时无法更新固件", text(update, R.id.tw_file));
        assertFalse(update.findViewById(R.id.btn_start).isEnabled());

        // Identifying again makes the screen fetch again after the failed try.
        identify(0x10);
        assertEquals("更新固件：Version 9B", text(update, R.id.tw_file));
        assertArrayEquals(image, Files.readAllBytes(update.getFileStreamPath("oad-b9.bin").toPath()));
    }

    @Test
    public void updateScreenResumedWhileTheThermometerDoesNotAnswerSaysSo() {
        FwUpdateActivity update = updateScreen();
        assertEquals("Waiting for OAD image message...", text(update, R.id.tw_log));
        // An empty callback replaces the app's, so nothing the link reports reaches the screen
        // from here on.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming while no answer can arrive turns the log from waiting into the
        // failure message.
        instrumentation.callActivityOnPause(update);
        instrumentation.callActivityOnResume(update);
        assertEquals("OAD service initialisation failed", text(update, R.id.tw_log));
    }

    @Test
    public void firmwareRowConnectsTheSavedThermometerWhileSettingsWaitsThenOpensTheUpdate() {
        advertisedReading(-50);
        SettingActivity settings = open(main, R.id.left_btn, SettingActivity.class);
        settings.findViewById(R.id.firmwareupgrade_lay).performClick();
        // There is no link yet, so the row shows this toast instead of opening the update screen.
        assertEquals("connect to iCcur...", ShadowToast.getTextOfLatestToast());
        advertise(device, -50, ADVERT);
        offer(service(UUIDConfig.OAD_SERVICE_UUID, UUIDConfig.OAD_IMAGE_NOTIFY_UUID,
                UUIDConfig.OAD_IMAGE_BLOCK_REQUEST_UUID));
        connect();
        // Advances the main looper's clock by 6 s so work Settings posted for later runs before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(FwUpdateActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void fill(ImateConfigActivity form, String... fields) {
        // The five fields in order. A sixth value, such as the expected toast in the refusal
        // cases, is ignored.
        int[] ids = {R.id.wifi_ssid, R.id.wifi_password, R.id.imate_sn, R.id.server_ip, R.id.server_port};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        form.findViewById(R.id.imate_config).performClick();
        idle();
    }

    private static String message(ProgressDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static byte[] frame(int mode, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // A frame is the mode byte, the length byte, then the UTF-8 value, padded with zeros to at
        // least 20 bytes. The 22-byte network name gives a 24-byte frame, and secret12 gives a
        // 20-byte one.
        byte[] frame = new byte[Math.max(20, bytes.length + 2)];
        frame[0] = (byte) mode;
        frame[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        return frame;
    }

    @Test
    public void imateSetUpWritesEachFieldAsTheGatewayAcknowledgesWhileTheThermometerIsConnected() {
        startConnected();
        ImateConfigActivity form = open(open(main, R.id.left_btn, SettingActivity.class),
                R.id.config_imate_lay, ImateConfigActivity.class);
        fill(form, "Home-Network-5G-Floor2", "secret12", "M123456", "192.168.1.20", "8080");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("scanning iMate", message(dialog));

        // The gateway's name is iMate followed by the serial typed in the form, M123456.
        device = remote("iMateM123456", "C0:FF:EE:00:00:02");
        advertise(device, -50, new byte[] {2, 1, 6});
        offer(service(UUIDConfig.SERVICE_IMATE_UUID, UUIDConfig.IMATE_CONFIG_UUID, UUIDConfig.IMATE_DATA_UUID));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Waiting for this message shows the link is up before any acknowledgement is sent.
        await(() -> message(dialog).equals("config iMateiMateM123456"));
        // A network name over 17 bytes goes twice: the gateway acknowledges each copy.
        for (byte ack : new byte[] {1, 1, 2, 3, 4}) {
            // Each acknowledgement byte lets the next frame be written. The serial is not among
            // the frames, and the port frame comes last.
            notifyOn(UUIDConfig.SERVICE_IMATE_UUID, UUIDConfig.IMATE_DATA_UUID, new byte[] {ack});
        }
        List<byte[]> frames = written(UUIDConfig.IMATE_CONFIG_UUID);
        assertEquals(5, frames.size());
        assertArrayEquals(frame(1, "Home-Network-5G-Floor2"), frames.get(0));
        assertArrayEquals(frame(1, "Home-Network-5G-Floor2"), frames.get(1));
        assertArrayEquals(frame(2, "secret12"), frames.get(2));
        assertArrayEquals(frame(3, "192.168.1.20"), frames.get(3));
        assertArrayEquals(frame(4, "8080"), frames.get(4));
        // Once the port is acknowledged, the dialog closes and the success toast names the device.
        await(() -> !dialog.isShowing());
        assertEquals("iMate iMateM123456 config success !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imateSetUpStartedTwiceStopsPollingOnceTheFormIsGone() throws Exception {
        startMain();
        ActivityController<ImateConfigActivity> form = Robolectric.buildActivity(ImateConfigActivity.class).setup();
        fill(form.get(), "home", "secret12", "M123456", "192.168.1.20", "8080");
        // The first attempt is cancelled and a second is started on the same form, so two set-ups
        // have been begun.
        ShadowDialog.getLatestDialog().cancel();
        fill(form.get(), "home", "secret12", "M123456", "192.168.1.20", "8080");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        form.pause().stop().destroy();
        // The status is written only after the form is destroyed. If the dialog still reads
        // scanning after the wait, no polling acted on the status.
        prefs().edit().putInt("imate_config_status", 2).commit();
        // Gives any leftover polling time to run before the looper is idled.
        Thread.sleep(500);
        idle();
        assertEquals("scanning iMate", message(dialog));
    }

    @Test
    public void imateFormRefusesEachBadFieldWithItsToast() {
        ImateConfigActivity form = Robolectric.buildActivity(ImateConfigActivity.class).setup().get();
        // Each row holds the five fields followed by the expected toast, and one field per row is
        // bad. The 18-character password row is refused by its length.
        String[][] cases = {
            {"", "secret12", "M123456", "192.168.1.20", "8080", "请输入wifi名称"},
            {"home", "", "M123456", "192.168.1.20", "8080", "请输入wifi密码"},
            {"home", "123456789012345678", "M123456", "192.168.1.20", "8080", "密码长度不超过17个"},
            {"home", "secret12", "Q123456", "192.168.1.20", "8080", "iMate序列号输入不正确"},
            {"home", "secret12", "M123456", "192.168.1", "8080", "ip地址输入不正确"},
            {"home", "secret12", "M123456", "192.168.1.20", "80", "服务器端口输入不正确"},
        };
        for (String[] c : cases) {
            fill(form, c);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // No refused submit may mark the iMate as configured.
            assertFalse(prefs().getBoolean("isConfigImate", false));
        }
    }
}
