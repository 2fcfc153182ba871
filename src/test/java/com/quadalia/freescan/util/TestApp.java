package com.quadalia.freescan.util;

import com.cynovia.api.bluetooth.ADBluetoothManager;
import com.cynovia.api.bluetooth.controller.connection.ble.BluetoothLEConnection;
import com.cynovia.api.bluetooth.controller.scan.BluetoothScanController;
import com.cynovia.vitascan.api.ADVitascanManager;
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.login.LoginManager;
import com.quadalia.freescan.login.controller.FacebookLoginController;
import com.quadalia.freescan.login.controller.QuadaliaLoginController;
import com.quadalia.freescan.login.controller.WeChatLoginController;
import com.quadalia.freescan.upgrade.UpgradeHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric makes a new application for each test but keeps the loaded classes, so the app's
 * singletons (which hold the context and database of the test that made them) and the EventBus
 * subscribers of earlier tests (activities, managers) would live on. Robolectric uses this class
 * in place of App (TestX for the manifest's application X) and starts each test without them.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        dropSingletons(EventBus.class, ADBluetoothManager.class, BluetoothLEConnection.class,
                BluetoothScanController.class, ADVitascanManager.class, FreescanDeviceController.class,
                FreescanManager.class, AlarmDataModel.class, FriendsDataManager.class, LoginManager.class,
                FacebookLoginController.class, QuadaliaLoginController.class, WeChatLoginController.class,
                UpgradeHandler.class, AppPreferences.class, MeasureRecordManager.class,
                forName("com.quadalia.freescan.db.DatabaseHandler$DatabaseHelper"));
        super.onCreate();
    }

    /** Clears each class's static fields of its own type. */
    private static void dropSingletons(Class<?>... types) {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
