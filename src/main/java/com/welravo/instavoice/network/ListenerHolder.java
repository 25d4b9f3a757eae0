package com.welravo.instavoice.network;

import android.net.wifi.WifiManager;

public class ListenerHolder { //wifi helper

        WifiManager.WifiLock wifiLock;
        WifiManager wifiManager;

        /**
         * Releases a held wifi lock first; returns false when wifiManager is unset or enabling
         * fails.
         */
        public Boolean enableWifi(){

            boolean b = false;
            if (wifiLock != null){
                if(wifiLock.isHeld())
                    wifiLock.release();
            }
            if (wifiManager != null){
                b = wifiManager.setWifiEnabled(true);
            }
            return b;
        }

        /**
         * The background work is done: the wifi lock held for it is released.
         */
        public void onComplete(){
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }



    }
