package com.cynovia.api.bluetooth;

/**
 * @class ADBluetoothConnectionStatus
 * @brief 系統藍芽連線狀態
 */
public class ADBluetoothConnectionStatus {

    /// 系統藍芽連線狀態 - 未連接
    public static final int DISCONNECTED = 0;

    /// 系統藍芽連線狀態 - 正在連接
    public static final int CONNECTING = 1;

    /// 系統藍芽連線狀態 - 已連接
    public static final int CONNECTED = 2;
}
