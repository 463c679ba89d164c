/*
 * One shared instance is handed out by getBleAuthentication. reset returns that same instance for
 * chaining, while startAuth and recieveResult have empty bodies, so no call changes any state.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

/**
 * 与车辆的相互校验；交换的内容不在代码中，会话不依赖其结果
 */
public class BleMutualAuthentication {
    private static final BleMutualAuthentication authentication = new BleMutualAuthentication();

    public static BleMutualAuthentication getBleAuthentication() {
        return authentication;
    }

    public BleMutualAuthentication reset() {
        return this;
    }

    public void startAuth() {
    }

    public void recieveResult(String result) {
    }
}
