package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.CarrierThemePrefs;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.reachme.core.PreferenceStore;
import com.welravo.reachme.core.PushCallHandler;
import com.welravo.helper.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a Singleton class which provides the interface to retrieve, store and use the Carrier details
 * It is used to read and parse the carrier details from Settings table and store them in the CarrierTable
 */


public class CarrierDataManager {

    // class members
    private static CarrierDataManager sharedInstance = null;
    static String logTag = CarrierDataManager.class.getSimpleName();

    // constructor
    private CarrierDataManager() {
        // get the context ready
        isContextReady(WelravoApp.getAppContext());
    }

    //  ------------------------------------------------ //
    //  ------------  static methods   ----------------- //


    // static method to create instance of Singleton class
    public static CarrierDataManager getInstance() {
        // The instance is created lazily on the first call and reused until clearInstance.
        if (sharedInstance == null) {
            sharedInstance = new CarrierDataManager();
        }
        return sharedInstance;
    }



    // to verify if the application context is ready
    private boolean isContextReady(Context context) {
        return true;
    }

    // to clear the singleton instance
    public static void clearInstance() {
        // After this, the next getInstance call builds a fresh instance.
        sharedInstance = null;
    }

    /**
     * Points the app at a fixed server address. The VoIP service is restarted only for a
     * registered user, so that it picks up the new address.
     */
    public static void enableCarrierFeatures() {

        if (Engine.debugLog)
            Log.e(logTag, "------------------------------------------------selectLesothoVantacell");

        // make the change in PreferenceStore for the new IP address
        PreferenceStore.setIp("203.0.113.10");

        // check if the userId value is stored; to re-start Voip service only if user is registered
        if( ! TextUtils.isEmpty( PreferenceStore.getUserId() ) ) {
            if( Engine.debugLog )
                Log.e(logTag, "-----------------------------------selectLesothoVantacell " + PreferenceStore.getUserId() );
            // stop and re-start the voip service
            PushCallHandler.stopVoipService();
            // The service is stopped before it is started, and both happen after setIp, so the new
            // connection uses the address set above.
            PushCallHandler.startVoipService();
        }
    }

    /**
     * Switches to the second stored server address, and restarts VoIP for a registered user just
     * as enableCarrierFeatures does.
     */
    public static void disableCarrierFeatures() {

        if (Engine.debugLog)
            Log.e(logTag, "-----------------------------------------------selectNonLesothoVantacell");

        // fetch the second server IP address
        String ip2 =  PreferenceStore.getIp2();

        if (Engine.debugLog)
            Log.e(logTag, "-------------------------------------------selectNonLesothoVantacell : " + ip2 );

        // make the change in PreferenceStore for the new IP address
        PreferenceStore.setIp(ip2 );

        // check if the userId value is stored; to re-start Voip service only if user is registered
        if( ! TextUtils.isEmpty( PreferenceStore.getUserId() ) ) {

            if( Engine.debugLog )
                Log.e(logTag, "---------------------------------------selectNonLesothoVantacell " + PreferenceStore.getUserId() );

            PushCallHandler.stopVoipService();
            PushCallHandler.startVoipService();
        }
    }


    //  ------------------------------------------------ //
    //  ------------  DB methods   ----------------- //



    /**
     * called internally to insert an array of values into database
     *
     * @param valueSet - set of values
     * @return the number of records inserted, -1 on failure
     */
    public int bulkInsertCarriers( ContentValues[] valueSet ) {
        // Any exception thrown by the insert leaves the result at -1, and saveCarriers passes that
        // value on unchanged.
        int numInserted = -1;

        try{
            // insert into DB
            numInserted = Engine.getInstance().getDatabase().bulkInsert(TableName.CarrierTable, valueSet);
        } catch (Exception e) {
            e.printStackTrace();
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logError( "bulkInsert() : caught exception " + e );
        }
        // return the number of records inserted
        return numInserted;
    }

    // method to be called internally to get the carrier details
    public CarrierResp getCarrier(String countryCode, String mNetworkName, int vsmsNodeId) {
        Cursor cursor = null;
        CarrierResp carrier = null;
        try {

            // vsmsNodeId is an int and is joined into the SQL text, while country code and network
            // name are bound as arguments.
            String carrierQuery = "SELECT * FROM CarrierTable WHERE carrier_country_code=?"
                    + " AND network_id=?" + " AND vsms_node_id=" + vsmsNodeId;

            // get the data by calling the query
            cursor = Engine.getInstance().getDatabase().rawQuery( carrierQuery ,
                    new String[] { String.valueOf(countryCode), String.valueOf(mNetworkName) } );

            // Each matching row builds a new bean, so with several matches only the last row is
            // returned, and with none the result is null. display_order and test_value are not
            // read here, unlike getCarrierForMccMnc.
            if (cursor.moveToFirst())
                do {
                    carrier = new CarrierResp();
                    // extract and set each attribute value to Bean

                    carrier.setCountry_code( cursor.getString(cursor.getColumnIndex("carrier_country_code")) );
                    carrier.setVsms_node_id( cursor.getInt(cursor.getColumnIndex("vsms_node_id")) );
                    carrier.setNetwork_id( cursor.getString(cursor.getColumnIndex("network_id")) );
                    carrier.setNetwork_name( cursor.getString(cursor.getColumnIndex("network_name")) );
                    carrier.setUssd_string( cursor.getString(cursor.getColumnIndex("ussd_string")) );
                    carrier.setMccmnc_list( cursor.getString(cursor.getColumnIndex("mccmnc_list")) );



                    Log.e("carrierObject", "carrierObject : : : :" + cursor.getString(cursor.getColumnIndex("carrier_info")));
                    carrier.setCarrier_info(parseCarrierInfo(cursor.getString(cursor.getColumnIndex("carrier_info"))));

                    carrier.setCarrier_name(cursor.getString(cursor.getColumnIndex("carrier_name")));
                } while (cursor.moveToNext());

            // make sure to close the cursor
            if( cursor != null ) {
                cursor.close();
            }
        } catch (Exception e) {
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logError( "getAllCarriersData() : caught exception :" + e );
            e.printStackTrace();
        }
        return carrier;
    }

    //  ------------------------------------------------ //
    //  ------------  JSON conversion methods   ----------------- //

    /**
     * Called internally to convert the provided Bean to JSON to send to the server
     * @param carrierInfoBean to be converted to JSON
     * @return string in JSON format of the bean
     */
    public String beanToJson( CarrierInfoBean carrierInfoBean ){
        String beanAsJSON = null;

        FileLogger helper = WelravoApp.getAppHelper();

        if( carrierInfoBean == null ) {
            if( Engine.debugLog )
                helper.logError( "beanToJson : incorrect param");
        }
        else{
            ObjectMapper mapper = new ObjectMapper();
            // Null bean fields are left out of the JSON, so the stored carrier_info only holds the
            // fields that were set.
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
            try {
                // serialize the carrierDetails to JSON
                beanAsJSON = mapper.writeValueAsString(carrierInfoBean);
            } catch (JsonGenerationException jge) {
                helper.logMessage("beanToJson : JsonGenerationException " + jge);
            } catch (JsonMappingException jme) {
                helper.logMessage("beanToJson : JsonMappingException " + jme);
            } catch (IOException ioe) {
                helper.logMessage("beanToJson : IOException " + ioe);
            }

            if( Engine.debugLog )
                helper.logInfo( "beanToJSON() : Request JSON  :" + beanAsJSON );
        }
        return (beanAsJSON);
    }

    /**
     * To query the carrier names
     *
     * @return the list of carrier names
     */
    public ArrayList<String> getOperators( String countryCode ) {
        Cursor cursor = null;
        String[] columns = {"carrier_name"};
        String groupBy = "carrier_name";
        String orderBy = "carrier_name" + " " + "ASC";

        String selection = "";
        String[] selectionArgs = null;

        // Rows whose test_value is not 0 are included only when the front end has test carriers
        // enabled.
        if(Engine.getInstance().getFrontEnd().isTestCarrierEnabled()) {
            selection = "carrier_country_code =? ";
            selectionArgs = new String[] { countryCode };
        }
        else {
            selection = "carrier_country_code =? AND test_value =?";
            selectionArgs = new String[] { countryCode, "0" };
        }

        String carrierQuery = "SELECT carrier_name FROM CarrierTable GROUP BY carrier_name ORDER BY carrier_name ASC";
        Log.e("CUCU", "CUCU : : : : : " + carrierQuery);

        // fetch the carrierNames
        cursor = Engine.getInstance().getDatabase().query(TableName.CarrierTable, columns, selection, selectionArgs, groupBy,
                null, orderBy);
        ArrayList<String> list = null;
        // The result is null only when the query returns no cursor. Otherwise it is a list of
        // names, possibly empty, grouped so that each name appears once.
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Method to be called internally to fetch the complete details of the carriers of a country
     * @param countryCode country code of the carriers
     * @param networkName carrier name to filter by, or empty to get all carriers of the country
     * @return the list of carriers, or null on failure
     */
    public ArrayList<CarrierResp> getCarriers( String countryCode, String networkName) {
        Cursor cursor = null;
        ArrayList<CarrierResp> carriers = null;
        try {
            String selection = "";
            String[] selectionArgs = null;

            // An empty or null networkName drops the carrier_name filter. getCarrierList
            // relies on this by passing null.
            if(!TextUtils.isEmpty(networkName)) {
                if(Engine.getInstance().getFrontEnd().isTestCarrierEnabled()) {
                    selection = "carrier_country_code =? AND carrier_name =?";
                    selectionArgs = new String[] { countryCode, networkName };
                }
                else {
                    selection = "carrier_country_code =? AND test_value =? AND carrier_name =?";
                    selectionArgs = new String[] { countryCode, "0", networkName };
                }
            }
            else {
                if(Engine.getInstance().getFrontEnd().isTestCarrierEnabled()) {
                    selection = "carrier_country_code =? ";
                    selectionArgs = new String[] { countryCode };
                }
                else {
                    selection = "carrier_country_code =? AND test_value =?";
                    selectionArgs = new String[] { countryCode, "0" };
                }
            }

            // Rows are sorted by display_order, and network_name breaks ties within the same
            // order.
            String orderBy = "display_order ASC, network_name ASC";

            cursor = Engine.getInstance().getDatabase().query(TableName.CarrierTable, null, selection, selectionArgs, null,
                    null, orderBy);

            // Any exception leaves the result null, and the cursor is closed in finally either
            // way.
            carriers = convertCursorToCarriers(cursor);


        } catch (Exception e) {
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logError( "getAllCarriersData() : caught exception :" + e );
            e.printStackTrace();
        } finally {
            // make sure to close the cursor
            if( cursor != null ) {
                cursor.close();
            }
        }
        // return the resulting carriers
        return carriers;
    }

    /**
     * Method to be called internally to store the carrier images in Private to app and show them on screen
     * @param carrier the selected carrier
     * @param oldCarrier the previous carrier details
     * @param networkId prefix of the stored image file names
     */
    public void updateCarrierInfo(CarrierResp carrier, CarrierInfoBean oldCarrier, String networkId) {
        CarrierInfoBean carrierInfoBean = carrier.getCarrier_info();
        AppConfig appConfig = Engine.getInstance().getFrontEnd();

        // Without carrier info, the app falls back to the default theme color, clears each stored
        // image path and deletes its file, then returns before any branding key is written.
        if (carrierInfoBean == null) {
            // This is the same default color that is applied to the launcher icon for carriers
            // outside the special case below.
            CarrierThemePrefs.setThemeColor("#DA4336", WelravoApp.getAppContext());
            new LauncherIconSwitcher(WelravoApp.getAppContext()).applyThemeColor
                    (CarrierThemePrefs.getThemeColor(WelravoApp.getAppContext()));

            String attachmentFile = appConfig.getCarrierLogoFilePath();
            if (!TextUtils.isEmpty(attachmentFile)) {
                // The stored path is cleared before the delete, so no setting keeps pointing at
                // the file even if the delete fails.
                appConfig.setCarrierLogoFilePath(null);
                File file = new File(attachmentFile);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            appConfig.setSupportCarrierEnabled(null);
            appConfig.setIvSupportedImage(null);

            String homeScreenLogo = appConfig.getIvHomeLogo();
            if (!TextUtils.isEmpty(homeScreenLogo)) {

                appConfig.setIvHomeLogo(null);
                File file = new File(homeScreenLogo);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            String promoimage = appConfig.getIvPromoImage();
            if (!TextUtils.isEmpty(promoimage)) {

                appConfig.setIvPromoImage(null);
                File file = new File(promoimage);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            String homeScreenLogoImage = appConfig.getIvHomeLogo();
            if (!TextUtils.isEmpty(homeScreenLogoImage)) {

                appConfig.setIvHomeLogo(null);
                File file = new File(homeScreenLogoImage);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            return;
        }

        // The branding key joins network id, node id, country code and theme color as text, so
        // "01", 50, "zwe" and "#FF8800" give "0150zwe#FF8800". A null part becomes the text "null"
        // rather than failing.
        String newCarrierWithTheamColor =
                ((carrier.getNetwork_id() + carrier.getVsms_node_id() +
                        carrier.getCountry_code() + carrierInfoBean.getLogo_theme_color())
                );

        // This map is filled by the checkCarrierLogoFile calls below. Renaming is requested only
        // when at least one entry was added.
        HashMap<String, String> renamedFileNames = new HashMap<String, String>();
        String imageName;

        // With no previous carrier, empty strings stand in for the old URLs, so
        // checkCarrierLogoFile always gets non-null old values.
        if (oldCarrier == null) {
            oldCarrier = new CarrierInfoBean();

            oldCarrier.setLogo("");
            oldCarrier.setImage_url("");
            oldCarrier.setLogo_home_url("");
            oldCarrier.setLogo_support_url("");
            oldCarrier.setLogo_theme_color("");
        }
        String carrierImageUrl;

        // The promo image is only handled for new users. Its file name includes the image id, so
        // networkId "01" with image id "7" gives "017.jpg".
        if (appConfig.isNewUser()) {
            imageName = networkId + carrierInfoBean.getImage_id() + ".jpg";
            carrierImageUrl = carrierInfoBean.getImage_url();

            AppUtils.checkCarrierLogoFile(imageName, carrierImageUrl, oldCarrier.getImage_url(), renamedFileNames);
        }

        String carrierLogoUrl;

        // Logo file names are fixed per network id, so "01" gives "01carrier_logo.jpg" and
        // "01carrier_logo_home.jpg", and a later carrier with the same id reuses the same files.
        imageName = networkId + "carrier_logo" + ".jpg";
        carrierLogoUrl = carrierInfoBean.getLogo();
        AppUtils.checkCarrierLogoFile(imageName, carrierLogoUrl, oldCarrier.getLogo(), renamedFileNames);

        String homeScreenLogoUrl;

        imageName = networkId + "carrier_logo_home" + ".jpg";
        homeScreenLogoUrl = carrierInfoBean.getLogo_home_url();
        AppUtils.checkCarrierLogoFile(imageName, homeScreenLogoUrl, oldCarrier.getLogo_home_url(), renamedFileNames);

        appConfig.setIvSupportedImage(carrierInfoBean.getLogo_support_url());

        if (renamedFileNames.size() > 0) {
            Engine.getInstance().getNotificationManager().renameFiles(renamedFileNames, WelravoApp.getAppContext());
        }

        if (carrier != null) {
            appConfig.setSupportCarrierEnabled(carrier.getNetwork_name());
        } else {
            appConfig.setSupportCarrierEnabled(null);
        }
        if (TextUtils.isEmpty(appConfig.getCarrierBranding()) && (newCarrierWithTheamColor.equals(appConfig.getCarrierBranding()))) {
            return;
        }

        appConfig.setCarrierBranding(newCarrierWithTheamColor);

        // updating launcher icons
        LauncherIconSwitcher launcherIconSwitcher = new LauncherIconSwitcher(WelravoApp.getAppContext());


        // Only this exact network id, node id and country code combination puts the carrier's own
        // theme color on the launcher icon. Every other carrier gets the default "#DA4336".
        if("01".equals(carrier.getNetwork_id()) && 50 == carrier.getVsms_node_id() && "zwe".equals(carrier.getCountry_code())) {
            launcherIconSwitcher.applyThemeColor
                    (carrierInfoBean.getLogo_theme_color());
        }
        else {
            launcherIconSwitcher.applyThemeColor
                    ("#DA4336");
        }



        // The carrier's theme color is saved for every carrier, including those whose launcher
        // icon was just set to the default, so the saved color and the icon color can differ.
        CarrierThemePrefs.setThemeColor(carrierInfoBean.getLogo_theme_color(), WelravoApp.getAppContext());

    }

    /**
     * The returned array has one entry per carrier, in list order. A null or empty list gives
     * null, not an empty array.
     */
    public ContentValues[] convertCarriersToContentValues( ArrayList<CarrierResp> carrierArrayList, String countryCode) {
        ContentValues[] valuesSet = null;

        if( Engine.debugLog )
            WelravoApp.getAppHelper().logInfo("convertCarrierBeanToContentValues() : Inside convertObjToVal method");

        // if there are values to insert into database, then convert them
        if( carrierArrayList != null && carrierArrayList.size() > 0 ) {

            if( Engine.debugLog )
                WelravoApp.getAppHelper().logInfo("convertCarrierBeanToContentValues(): Converting Carrier object to ContentValues");

            // allocate the appropriate memory
            valuesSet = new ContentValues[ carrierArrayList.size() ];

            // set the index at 0
            int index = 0;

            // loop through the carriers
            for ( CarrierResp carrier : carrierArrayList ) {
                // create a new ContentValue object
                ContentValues values = new ContentValues();

                // add to ContentValue
                values.put( "carrier_country_code" , countryCode);
                // carrier_country_code always comes from the countryCode parameter, never from the
                // bean's own country code.
                values.put( "vsms_node_id", carrier.getVsms_node_id() );
                values.put( "network_id", carrier.getNetwork_id() );
                values.put( "network_name", carrier.getNetwork_name() );
                values.put( "ussd_string", carrier.getUssd_string() );
                values.put( "mccmnc_list", carrier.getMccmnc_list() );
                values.put( "display_order", carrier.getDisplay_order() );
                values.put( "test_value", carrier.getTest_val() );
                // If the bean is null or cannot be serialized, the column gets null. Reading it
                // back through parseCarrierInfo then gives null carrier info, which
                // updateCarrierInfo treats as having no branding.
                values.put( "carrier_info", beanToJson(carrier.getCarrier_info()) );
                values.put( "carrier_name", carrier.getCarrier_name() );

                // assign the values to the valuesSet array
                valuesSet[index] = values;

                // increment the index for each iteration
                index++;
            }
        }
        else{
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logInfo("convertCarrierBeanToContentValues() : Nothing to convert.");
        }

        return( valuesSet );
    }

    /**
     * Method to be called internally to store the Carrier details in the Carrier database table
     * @param carrierArrayList
     */
    public int saveCarriers( ArrayList<CarrierResp> carrierArrayList, String countryCode )
    {
        // Convert the carrier details to ContentValues
        ContentValues[] valuesSet = convertCarriersToContentValues(carrierArrayList, countryCode);

        // You couldn't have asked for easier Insertion code.
        int numInserted = bulkInsertCarriers(valuesSet) ;

        // return the number of records inserted
        return numInserted;
    }

    /**
     * Method to be called internally to fetch the carrier details from the Carrier database table
     * @return
     */
    public ArrayList<CarrierResp> getCarrierList( String countryCode ){
        ArrayList<CarrierResp> countryCarriers = getCarriers(countryCode, null);
        return countryCarriers;
    }

    /**
     * Method to be called internally to fetch the sim information
     * @return
     */
    public CarrierResp findCarrier(String countryCode, String networkId, int vsmsNodeId) {
        return getCarrier(countryCode, networkId, vsmsNodeId);
    }

    public ArrayList<CarrierResp> loadCarriers(String countryCode) {
        return getCarrierList(countryCode);
    }

    /**
     * The carrier info stored for the number, as getCarrierIdForNumber gives it.
     */
    public String getCountryCode(String number) {
        return getCarrierIdForNumber(number);
    }

    public JSONObject getSimInfoJson() {
        // sim_info_set is always true. The operator fields are added only when getSimOperator
        // returns non-null.
        JSONObject simInfoJsonObj = new JSONObject();
        try {
            simInfoJsonObj.put("sim_info_set", true);
            TelephonyManager telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimOperator() != null) {
                simInfoJsonObj.put("sim_operator_nm", telephonyManager.getSimOperatorName());
                simInfoJsonObj.put("sim_operator", telephonyManager.getSimOperator());
                simInfoJsonObj.put("sim_network_operator", telephonyManager.getNetworkOperator());
                simInfoJsonObj.put("sim_network_operator_nm", telephonyManager.getNetworkOperatorName());
                simInfoJsonObj.put("sim_country_iso", telephonyManager.getSimCountryIso());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return simInfoJsonObj;
    }

    /**
     * Method to return the count of the carriers present in the DB for the given country code
     * @param countryCode
     * @return
     */
    public int getCarrierCount(String countryCode) {
        int carrierCount = 0;
        // This counts every row of the country, test carriers included, unlike getCarriers and
        // getOperators, which drop them when test carriers are disabled.
        String carrierQuery = "SELECT count(*) AS \"carriers_count\" FROM " + TableName.CarrierTable +
                " WHERE carrier_country_code = ?";
        Cursor cursor = Engine.getInstance().getDatabase().rawQuery(carrierQuery, new String[] { String.valueOf(countryCode) });
        if(cursor != null) {
            // count(*) always yields exactly one row, so moveToFirst succeeds and the count is 0
            // when nothing matches.
            cursor.moveToFirst();
            carrierCount = cursor.getInt(cursor.getColumnIndex("carriers_count"));
            cursor.close();
        }
        return carrierCount;
    }

    /**
     * Method to be called internally to fetch the carrier details based on mccmnc
     * @param mccmnc MCC(mobile country code) and MNC(mobile network code)
     * @return
     */
    public CarrierResp getCarrierForMccMnc( String mccmnc ) {
        Cursor cursor = null;
        CarrierResp carrier = null;
        try {

            // The whole mccmnc_list column must equal mccmnc exactly, and only the first matching
            // row is used. Only SQLiteException is caught, but the cursor is closed in finally on
            // any exit.
            String carrierQuery = "SELECT * FROM CarrierTable WHERE mccmnc_list =  ?";

            // get the data by calling the query
            cursor = Engine.getInstance().getDatabase().rawQuery( carrierQuery , new String[] { String.valueOf(mccmnc) } );

            if ( cursor != null  && cursor.moveToFirst() ) {

                    carrier = new CarrierResp();


                    carrier.setCountry_code( cursor.getString(cursor.getColumnIndex( "carrier_country_code" )) );
                    carrier.setVsms_node_id( cursor.getInt(cursor.getColumnIndex( "vsms_node_id" )) );
                    carrier.setNetwork_id( cursor.getString(cursor.getColumnIndex( "network_id" )) );
                    carrier.setNetwork_name( cursor.getString(cursor.getColumnIndex( "network_name" )) );
                    carrier.setUssd_string( cursor.getString(cursor.getColumnIndex( "ussd_string" )) );
                    carrier.setMccmnc_list( cursor.getString(cursor.getColumnIndex( "mccmnc_list" )) );
                    carrier.setDisplay_order( cursor.getInt(cursor.getColumnIndex( "display_order" )) );
                    carrier.setTest_val( cursor.getInt(cursor.getColumnIndex( "test_value" )) );
                    Log.e("carrierObject", "carrierObject : : : :" + cursor.getString(cursor.getColumnIndex( "carrier_info" )));
                    carrier.setCarrier_info(parseCarrierInfo(cursor.getString(cursor.getColumnIndex( "carrier_info" ))));
                    carrier.setCarrier_name(cursor.getString(cursor.getColumnIndex( "carrier_name" )));
            }
        }
        catch (SQLiteException e) {
            e.printStackTrace();
        }
        finally {
            // make sure to close the cursor
            if( cursor != null ) {
                cursor.close();
            }
        }
        return carrier;
    }

    /**
     * This function is used to delete the Carriers of a country
     * @param countryCode
     */
    public void deleteCarriers(String countryCode) {
        String[] args = { countryCode };
        // Test and non-test rows of the country are removed alike.
        Engine.getInstance().getDatabase().delete(TableName.CarrierTable, "carrier_country_code=?", args);
    }

    /**
     * Converts the JSON String received from the Carriers API into Java Bean
     * @param carrierDetailsAsJSON the JSON string to be converted
     * @return
     */
    public CarrierInfoBean parseCarrierInfo( String carrierDetailsAsJSON ){
        CarrierInfoBean carrierInfoBean = null;

        ObjectMapper objectMapper = new ObjectMapper();


        // Null input gives null. Malformed JSON is a Jackson IOException here, so it also gives
        // null.
        if(carrierDetailsAsJSON != null ) {
                try {
                    carrierInfoBean = objectMapper.readValue(carrierDetailsAsJSON, CarrierInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return( carrierInfoBean );
    }

    /**
     * Any non-null input yields a bean, even invalid JSON. Parsing stops at the first
     * JSONException and keeps the fields set so far.
     */
    public CarrierInfoBean getCarrierInfo(String carrierInfoJson) {
        CarrierInfoBean carrierInfoBean = null;

        if(carrierInfoJson != null ) {
            JSONObject carrierInfoJsonObj = null;
            JSONArray inAppPromoArray;

            carrierInfoBean = new CarrierInfoBean();
            try {
                if(carrierInfoJson != null) {
                    carrierInfoJsonObj = new JSONObject(carrierInfoJson);

                        if( carrierInfoJsonObj.has("logo") ) {
                            carrierInfoBean.setLogo(carrierInfoJsonObj.getString("logo"));
                        }

                        if( carrierInfoJsonObj.has("logo_home_url") ) {
                            carrierInfoBean.setLogo_home_url(carrierInfoJsonObj.getString("logo_home_url"));
                        }

                        // logo_support_phone is written into the support URL first. Because
                        // logo_support_url is read later, it wins when both keys are present.
                        if( carrierInfoJsonObj.has("logo_support_phone") ) {
                            carrierInfoBean.setLogo_support_url(carrierInfoJsonObj.getString("logo_support_phone"));
                        }

                        if( carrierInfoJsonObj.has("logo_home_show") ) {
                            carrierInfoBean.setLogo_home_show(carrierInfoJsonObj.getBoolean("logo_home_show"));
                        }

                        if( carrierInfoJsonObj.has("logo_splash_show") ) {
                            carrierInfoBean.setLogo_splash_show(carrierInfoJsonObj.getBoolean("logo_splash_show"));
                        }

                        if( carrierInfoJsonObj.has("logo_support_phone") ) {
                            carrierInfoBean.setLogo_support_phone(carrierInfoJsonObj.getString("logo_support_phone"));
                        }

                        if( carrierInfoJsonObj.has("logo_support_url") ) {
                            carrierInfoBean.setLogo_support_url(carrierInfoJsonObj.getString("logo_support_url"));
                        }

                        if( carrierInfoJsonObj.has("in_app_promo") ) {
                            carrierInfoBean.setIn_app_promo(carrierInfoJsonObj.getString("in_app_promo"));
                        }

                        if( carrierInfoJsonObj.has("logo_theme_color") ) {
                            carrierInfoBean.setLogo_theme_color(carrierInfoJsonObj.getString("logo_theme_color"));
                        }

                        // in_app_promo is kept as a string and parsed again as an array. If it is
                        // not array text, the JSONException ends parsing.
                        if(carrierInfoBean.getIn_app_promo() != null ) {
                            inAppPromoArray = new JSONArray((carrierInfoBean.getIn_app_promo()));

                            // When there are several promo entries, later entries overwrite
                            // earlier fields, and a field missing from a later entry keeps the
                            // earlier value.
                            for(int index = 0; index < inAppPromoArray.length(); index++ ) {
                                JSONObject inAppPromoObj = inAppPromoArray.getJSONObject(index);

                                if( inAppPromoObj.has("image_url") ) {
                                    carrierInfoBean.setImage_url(inAppPromoObj.getString("image_url"));
                                }

                                if( inAppPromoObj.has("show_image") ) {
                                    carrierInfoBean.setShow_image(inAppPromoObj.getBoolean("show_image"));
                                }

                                if( inAppPromoObj.has("image_id") ) {
                                    carrierInfoBean.setImage_id(inAppPromoObj.getString("image_id"));
                                }

                                if( inAppPromoObj.has("screen_ids") ) {
                                    carrierInfoBean.setScreen_ids(inAppPromoObj.getString("screen_ids"));
                                }
                            }
                        }

                    }
            } catch (JSONException ignored) {
            }
        }
        return carrierInfoBean;
    }


    public String getCarrierIdForNumber( String key ) {
        String response = null;
        Cursor cursor = null;

        try {
            // The settings row key is always 'voicemails_info'. The key parameter only picks the
            // entry inside that row's JSON, and that entry must itself be JSON holding
            // carrier_info.
            String selectQuery = "SELECT * FROM SettingsTable WHERE loggedInId = ? AND key = 'voicemails_info'";
            cursor = Engine.getInstance().getDatabase().rawQuery(selectQuery,
                    new String[] { String.valueOf(Engine.getInstance().getFrontEnd().getIvUserIdStr()) }) ;
            if(cursor != null) {
                if (cursor.moveToFirst())
                    response = cursor.getString(cursor.getColumnIndex( "value" ));
            }
            // The result is null when there is no row, the value is empty, the key is absent, or
            // any JSON step fails.
            if(!TextUtils.isEmpty(response)) {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has(key)) {
                    String carrierDetails = responseObj.getString(key);
                    if (carrierDetails != null) {
                        JSONObject jsonObject = new JSONObject(carrierDetails);
                        return jsonObject.getString("carrier_info");
                    }
                }
            }
        }
        catch (JSONException e) {
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logError( "Exception while getting the carrierInfo : : " + e.getMessage() );
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // method to convert cursor object to bean object
    private ArrayList<CarrierResp> convertCursorToCarriers( Cursor cursor ) {
        // A null or closed cursor gives null. An open cursor with no rows gives an empty list.
        ArrayList<CarrierResp> carriersList = null;

        if( Engine.debugLog )
            WelravoApp.getAppHelper().logInfo("convertCarrierCursorToBean() : Inside convertCursorToBeans method");

        // check if the cursor is not null or closed
        if( cursor != null && !cursor.isClosed() ) {

            if( Engine.debugLog )
                WelravoApp.getAppHelper().logInfo("convertCarrierCursorToBean() : converting cursor to Carrier bean");

            // Column indexes are looked up once, before the loop. The loop uses moveToNext from
            // the current position, so the cursor must not yet have been advanced.
            carriersList = new ArrayList<CarrierResp>();

            // retrieve the column index
            int columnIndexCarrierCountryCode = cursor.getColumnIndex("carrier_country_code");
            int columnIndexVsmsNodeId = cursor.getColumnIndex( "vsms_node_id" );
            int columnIndexNetworkId = cursor.getColumnIndex( "network_id" );
            int columnIndexNetworkName = cursor.getColumnIndex( "network_name" );
            int columnIndexUssdString =  cursor.getColumnIndex( "ussd_string" );
            int columnIndexMccmncList = cursor.getColumnIndex( "mccmnc_list" );
            int columnIndexTestVal =  cursor.getColumnIndex( "test_value" );
            int columnIndexDisplayOrder =  cursor.getColumnIndex( "display_order" );
            int columnIndexCarrierInfo =  cursor.getColumnIndex( "carrier_info" );
            int columnIndexCarrierName = cursor.getColumnIndex("carrier_name");

            // while there are values in cursor object to fetch
            while ( cursor.moveToNext() ) {
                // create the CarrierResp object
                CarrierResp carrier = new CarrierResp();

                // retrieve and set the value for each member variable in bean
                carrier.setCountry_code( cursor.getString(columnIndexCarrierCountryCode) );
                carrier.setVsms_node_id( cursor.getInt(columnIndexVsmsNodeId) );
                carrier.setNetwork_id( cursor.getString(columnIndexNetworkId) );
                carrier.setNetwork_name( cursor.getString(columnIndexNetworkName) );
                carrier.setUssd_string( cursor.getString(columnIndexUssdString) );
                carrier.setMccmnc_list( cursor.getString(columnIndexMccmncList) );
                carrier.setTest_val( cursor.getInt(columnIndexTestVal) );
                carrier.setDisplay_order( cursor.getInt(columnIndexDisplayOrder) );

                Log.e("carrierObject", "NetworkName : : : :" + cursor.getString(columnIndexNetworkName)
                        + " : : : : carrierObject : : : :" + cursor.getString(columnIndexCarrierInfo));
                carrier.setCarrier_info(parseCarrierInfo(cursor.getString(columnIndexCarrierInfo)));
                carrier.setCarrier_name(cursor.getString(columnIndexCarrierName));


                // finally, add the bean to the array list
                carriersList.add( carrier );
            }
        }
        else{
            if( Engine.debugLog )
                WelravoApp.getAppHelper().logInfo("convertCarrierCursorToBean() : Noting to convert");
        }

        // return the final array list of beans
        return( carriersList );
    }
}
