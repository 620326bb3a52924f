/*
 * Drives one Bluetooth LE peripheral, identified by its mac, on behalf of a script run by
 * ScriptHandler. Commands from the public methods or from the script are CmdModel objects passed
 * to cmdProcess. cmdProcess handles enter, exit and connect itself and hands script-defined
 * methods to ScriptHandler. For any other command it finds the characteristic in the discovered
 * services and issues a write, a no-response write, a read or a notification toggle. GATT results
 * come back through gattCallback, which updates device, gatt, isReady and connected and reports
 * each event to the script. openNotify blocks on a private background thread until
 * onDescriptorWrite signals lock, or until 17 s pass.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.CentralManagerUpdateStateListener;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.CmdHandler;
import com.aliyun.iot.smurfs.service.ScriptHandler;
import com.aliyun.iot.smurfs.utils.BluetoothGattCallbackProxy;
import com.aliyun.iot.smurfs.utils.DataConvertUitl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperateScene implements CentralManagerUpdateStateListener {

  /**
   * Used only by openNotify, and always invoked on the background handler thread, not the
   * caller's.
   */
  public interface OperationCallback {
    /** 操作成功 */
    void onOperationSuccess();

    /** 操作失败 */
    void onOperationFailed(String errMsg);
  }

  /**
   * Descriptor that the notify branch of cmdProcess writes to switch on notifications or
   * indications; its write is what onDescriptorWrite treats as the ack.
   */
  private static final UUID clientConfigUuid =
      UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  private ScriptHandler scriptHandler;
  private CmdHandler cmdHandler;

  private SmurfsCentralManager centralManager;
  private BluetoothGattCallbackProxy gattCallback;
  private BluetoothDevice device;
  private BluetoothGatt gatt;

  private String mac;
  private String moduleName;
  private String script;

  /**
   * Monitor shared by the openNotify waiter and onDescriptorWrite; ackReceived is reset to false
   * by each openNotify and set from the status of the next descriptor write.
   */
  private Object lock = new Object();
  private AtomicBoolean ackReceived = new AtomicBoolean(false);

  /**
   * Holds only the latest openNotify callback, so a second openNotify before the first wait ends
   * makes both waits report to the second callback.
   */
  private OperationCallback callback;

  /** 后台线程，用于等待 notify 确认 */
  private Handler handler;

  /**
   * True only between onServicesDiscovered and a disconnect, failure or exit; cmdProcess needs it,
   * plus non-null device and gatt, before it touches characteristics.
   */
  public boolean isReady = false;
  /** 连接状态 */
  private boolean connected = false;

  /** 入场开关 */
  private boolean entered = false;

  /** 是否可靠传输 */
  private boolean reliableWrite = false;

  /**
   * Uses an empty module name and a default script whose init only calls ble.connect. The scene
   * registers with the shared central manager so that onStateUpdate reaches it, and each instance
   * starts its own operate-thread.
   */
  public OperateScene(String mac) {
    moduleName = "";
    this.mac = mac;
    script = "(function(ble,delegate){\n    delegate.init = function(){\n        ble.connect();\n    };\n});\n\n";
    cmdHandler = new CmdHandler(this);
    centralManager = SmurfsCentralManager.getInstance();
    centralManager.addUpdateStateListener(this);
    scriptHandler = new ScriptHandler(this, script);
    initGattCallback();

    // The thread hosts openNotify's blocking wait so the caller of openNotify is not blocked.
    HandlerThread thread = new HandlerThread("operate-thread");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public OperateScene(String moduleName, String mac, String script) {
    this.moduleName = moduleName;
    this.mac = mac;
    this.script = script;
    cmdHandler = new CmdHandler(this);
    centralManager = SmurfsCentralManager.getInstance();
    centralManager.addUpdateStateListener(this);
    scriptHandler = new ScriptHandler(this, script);
    initGattCallback();

    HandlerThread thread = new HandlerThread("operate-thread");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public String getMoudleName() {
    return moduleName;
  }

  public void setMoudleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getScript() {
    return script;
  }

  public void setScript(String script) {
    this.script = script;
  }

  /**
   * The delegate is stored on the script handler's bridge field, not on this scene.
   */
  public void setDelegate(SmurfsOperateSceneDelegate delegate) {
    scriptHandler.bridge = delegate;
  }

  /**
   * The connect request goes through the script handler first; entered is set only after that call
   * returns.
   */
  public void enter() {
    scriptHandler.cmdProcess(CmdModel.makelFromMethod("connect"));
    entered = true;
  }

  /**
   * Does nothing on API level 18 or below. Otherwise it stops any scan for this mac, closes the
   * gatt and tells the script "disconnect". It then clears device, gatt, isReady and entered, so
   * the next connect starts from a new connection.
   */
  public void exit() {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      centralManager.stopScanRequest(mac);
      if (gatt != null) {
        gatt.close();
        Log.d(
            "SmurfsOS",
            "断开连接到设备-- "
                + (device != null
                    ? "mac:" + device.getAddress() + " ||  name:" + device.getName()
                    : " device is null"));
      }
      scriptHandler.notifyJsOnMessage("disconnect", "", "");
      scriptHandler.notifyJsOnLog(">>>  断开连接,mac:" + mac);
      device = null;
      isReady = false;
      gatt = null;
      entered = false;
    }
  }

  /**
   * The notify command is sent before the lock is taken. If the descriptor write completes before
   * wait starts, the notifyAll is missed, but ackReceived is already true, so success is still
   * reported once the full 17 s wait ends.
   */
  public void openNotify(final String uuid, OperationCallback callback) {
    this.callback = callback;
    ackReceived.set(false);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            cmdProcess(CmdModel.makeFromJson("{'method':'notify', 'uuid':'" + uuid + "'}"));
            synchronized (lock) {
              try {
                // 17 * 1000 = 17000 ms, the longest time the thread waits for the descriptor
                // write.
                lock.wait(17 * 1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              // A timeout, an interrupt or a failed descriptor write all end here and are reported
              // as "timeout".
              if (!ackReceived.get()) {
                Log.e("SmurfsOS", "notify has not acked.");
                if (OperateScene.this.callback != null) {
                  OperateScene.this.callback.onOperationFailed("timeout");
                }
              } else {
                Log.v("SmurfsOS", "notify has acked.");
                if (OperateScene.this.callback != null) {
                  OperateScene.this.callback.onOperationSuccess();
                }
              }
            }
          }
        });
  }

  /**
   * Only clears local notification delivery; unlike notify, no descriptor is written.
   */
  public void closeNotify(String uuid) {
    cmdProcess(CmdModel.makeFromJson("{'method':'stopNotify', 'uuid':'" + uuid + "'}"));
  }

  public void read(String uuid) {
    cmdProcess(CmdModel.makeFromJson("{'method':'read', 'uuid':'" + uuid + "'}"));
  }

  /**
   * The data is base64-encoded into the command and decoded again in cmdProcess. write uses
   * WRITE_TYPE_DEFAULT, which expects a response, while pass uses WRITE_TYPE_NO_RESPONSE.
   */
  public void write(String uuid, byte[] data) {
    cmdProcess(CmdModel.makeFromJson(
        "{'method':'write', 'uuid':'" + uuid + "','data':'" + DataConvertUitl.encodeBase64(data) + "'}"));
  }

  public void pass(String uuid, byte[] data) {
    cmdProcess(CmdModel.makeFromJson(
        "{'method':'pass', 'uuid':'" + uuid + "','data':'" + DataConvertUitl.encodeBase64(data) + "'}"));
  }

  /**
   * Dispatch order matters: enter, exit, connect, disconnect and info are handled whatever the
   * connection state. Every other method is dropped unless the scene is connected and ready, and a
   * method defined in the script then takes precedence over the built-in GATT operations. Any
   * exception is caught and only logged.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public void cmdProcess(final CmdModel cmd) {
    try {
      Log.d("SmurfsOS", "cmdProcess:" + cmd.toString());
      scriptHandler.notifyJsOnLog(">>> received cmd:" + cmd.toString());
      String method = cmd.getMethod();

      if (method.equals("enter")) {
        enter();
        return;
      } else if (method.equals("exit")) {
        exit();
        return;
      } else if (method.equals("connect")) {
        // The script is told about powerOff, but the connect attempt below still goes ahead.
        if (SmurfsCentralManager.getInstance().centralStatus == "powerOff") {
          scriptHandler.notifyJsOnMessage("powerOff", "", "");
        }
        // When services are already discovered, the script only gets ready again and no
        // reconnection is made. Otherwise any old gatt is closed before the central manager
        // connects with this scene's callback.
        if (isReady) {
          scriptHandler.notifyJsOnReady();
        } else {
          if (gatt != null) {
            gatt.close();
          }
          centralManager.connect(mac, gattCallback);
        }
      } else if (method.equals("disconnect")) {

      } else if (method.equals("info")) {

      } else if (device == null || !isReady || gatt == null) {
        // The command is dropped after this log line; no error is sent to the script.
        scriptHandler.notifyJsOnLog(">>> 设备未连接 cmd:" + cmd.toString());
      } else if (scriptHandler.hasMethod(method)) {
        scriptHandler.executeMethod(method);
        return; // 脚本中定义的方法，直接调用
      } else {

        // Services are searched in order, comparing the string forms of the UUIDs. Inside one
        // service there is no break, so the last match there wins; the search stops at the first
        // service that holds a match.
        BluetoothGattCharacteristic characteristic = null;
        UUID _toFindChUuid = cmd.get128UUID();
        List<BluetoothGattService> serviceList = gatt.getServices();
        for (BluetoothGattService s : serviceList) {
          List<BluetoothGattCharacteristic> chList = s.getCharacteristics();
          for (BluetoothGattCharacteristic ch : chList) {
            if (ch.getUuid().toString().equals(_toFindChUuid.toString())) {
              Log.v("SmurfsOS", "find characteristic");
              characteristic = ch;
            }
          }
          if (characteristic != null) {
            break;
          }
        }

        if (characteristic == null) {
          // An unknown uuid is only logged; the script gets no message, and an openNotify waiter
          // runs to its timeout.
          Log.e("SmurfsOS", "can not find characteristic. uuid:" + cmd.getUUIDString());
          return;
        }

        if (method.equals("write")) {
          characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
          characteristic.setValue(DataConvertUitl.decodeBase64(cmd.getData()));
          gatt.writeCharacteristic(characteristic);
        } else if (method.equals("pass")) {
          characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          characteristic.setValue(DataConvertUitl.decodeBase64(cmd.getData()));
          gatt.writeCharacteristic(characteristic);
        } else if (method.equals("read")) {
          gatt.readCharacteristic(characteristic);
        } else if (method.equals("notify")) {
          // Indication is chosen when both are supported. If the characteristic has no such
          // descriptor, clientConfig is null, the exception is logged below and no descriptor
          // write happens.
          BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(clientConfigUuid);
          if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
          } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          }
          gatt.writeDescriptor(clientConfig);
          gatt.setCharacteristicNotification(characteristic, true);
        } else if (method.equals("stopNotify")) {
          gatt.setCharacteristicNotification(characteristic, false);
        }
      }
    } catch (Exception e) {
      // Every failure inside cmdProcess ends here and is only logged under smurfsLog.
      Log.d("smurfsLog", e.toString());
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void initGattCallback() {
    gattCallback =
        new BluetoothGattCallbackProxy() {
          @Override
          public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!entered) {
              exit();
              return;
            }
            // The device and gatt from each callback replace the stored ones, so after a reconnect
            // the scene uses the new gatt.
            device = gatt.getDevice();
            OperateScene.this.gatt = gatt;

            Log.i("SmurfsOS", "设备状态-- status:" + status + " ||  newState:" + newState);

            // A non-success status marks the scene not ready and reports failToConnect; no
            // reconnect is scheduled on this path.
            if (status != BluetoothGatt.GATT_SUCCESS) {
              Log.e(
                  "SmurfsOS",
                  "连接到设备失败！！！:" + device.getAddress() + " ||  name:" + device.getName());
              connected = false;
              isReady = false;
              scriptHandler.notifyJsOnLog(">>>连接到设备失败");
              scriptHandler.notifyJsOnMessage("failToConnect", "", "");
              return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
              scriptHandler.notifyJsOnLog(">>>  连接到设备,mac:" + device.getAddress());
              scriptHandler.notifyJsOnMessage("connected", "", "");
              device.getBondState();
              Log.i(
                  "SmurfsOS",
                  "连接到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName());
              // Readiness waits for onServicesDiscovered; connected alone does not let cmdProcess
              // send commands.
              gatt.discoverServices();
              connected = true;
            }

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              Log.e(
                  "SmurfsOS",
                  "断开连接到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName());
              scriptHandler.notifyJsOnMessage("disconnect", "", "");
              scriptHandler.notifyJsOnLog(">>>  断开连接,mac:" + device.getAddress() + "正常尝试重连");
              isReady = false;
              connected = false;
              // Reconnects after 500 ms with connectGatt (autoConnect false) and the same
              // callback, without going through the central manager. If exit runs before the timer
              // fires, device is null and no reconnect is made. The reconnect also needs the
              // central manager's context to be set.
              new Timer().schedule(
                  new TimerTask() {
                    @Override
                    public void run() {
                      if (OperateScene.this.gatt != null) {
                        OperateScene.this.gatt.close();
                      }
                      Context context = SmurfsCentralManager.getInstance().context;
                      if (context != null && device != null) {
                        try {
                          device.connectGatt(context, false, OperateScene.this.gattCallback);
                        } catch (Exception error) {
                          Log.e("SmurfsOS", "initDelegate(): reconnect-timer", error);
                        }
                      }
                      // Cancels this one-shot task; each disconnect creates its own Timer.
                      cancel();
                    }
                  },
                  500);
            }
          }

          @Override
          public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Once this is set, cmdProcess can search gatt.getServices() for characteristic
            // commands.
            isReady = true;
            scriptHandler.notifyJsOnReady();
          }

          @Override
          public void onCharacteristicRead(
              BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            String uuid = characteristic.getUuid().toString();
            // Read results and notifications (below) reach the script through the same
            // notifyJsOnReceived call, with the uuid passed through to16UUIDOr128UUID.
            scriptHandler.notifyJsOnReceived(
                DataConvertUitl.to16UUIDOr128UUID(uuid), characteristic.getValue());
          }

          @Override
          public void onCharacteristicWrite(
              BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Only successful writes are reported to the script, as didWrite with the written
            // value in base64 and the uuid.
            if (status == BluetoothGatt.GATT_SUCCESS) {
              scriptHandler.notifyJsOnMessage(
                  "didWrite",
                  DataConvertUitl.encodeBase64(characteristic.getValue()),
                  DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()));

              if (reliableWrite) {
                gatt.executeReliableWrite();
              }
            }
          }

          @Override
          public void onCharacteristicChanged(
              BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            scriptHandler.notifyJsOnReceived(
                DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()),
                characteristic.getValue());
          }

          @Override
          public void onDescriptorRead(
              BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
          }

          @Override
          public void onDescriptorWrite(
              BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Releases any openNotify waiter, whatever the descriptor; only a successful write
            // counts as the ack, so a failed one is reported as a failure.
            synchronized (lock) {
              if (lock != null) {
                lock.notifyAll();
                // Set while the lock is still held, so the woken openNotify thread can only read
                // ackReceived after this value is stored.
                ackReceived.set(status == BluetoothGatt.GATT_SUCCESS);
              }
            }
          }

          @Override
          public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            // Only the status is logged; nothing is sent to the script.
            Log.d("SmurfsOS", "" + status);
          }

          @Override
          public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
          }

          @Override
          public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
          }
        };
  }

  /**
   * Central manager state changes reach the script only while a gatt is held, that is, after a
   * connection callback and before exit.
   */
  @Override
  public void onStateUpdate(String state) {
    if (gatt != null && scriptHandler != null) {
      scriptHandler.notifyJsOnMessage(state, "", "");
    }
  }
}
