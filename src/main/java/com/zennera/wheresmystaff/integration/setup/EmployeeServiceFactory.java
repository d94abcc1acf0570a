/*
 * Wires the application services once. It sets up logging, builds the session and a record
 * service, and passes them to AppService.init with the API, tag resolver and location toggle
 * implementations. It then keeps AppService's instance. A single instance is created by init, and
 * getInstance throws until then.
 */
package com.zennera.wheresmystaff.integration.setup;

import android.content.Context;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.ApiServiceImpl;
import com.zennera.wheresmystaff.integration.LocationToggleImpl;
import com.zennera.wheresmystaff.integration.RecordServiceImpl;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

public class EmployeeServiceFactory {
    private static EmployeeServiceFactory instance;

    private AppService service;

    public EmployeeServiceFactory(Context context){
        // Runs first, because the logger instance is handed to AppService.init and given a
        // translator below.
        Logger.init(context);

        // The same record service is both passed to AppService and used as the tag source of
        // LocalTagResolver.
        RecordServiceImpl recordService = new RecordServiceImpl(context);

        AppService.init(
                CoreServiceBuilder.createSession(context), recordService, new ApiServiceImpl(context),
                new LocalTagResolver(recordService), Logger.getInstance(), new LocationToggleImpl(context));


        // Removes the API endpoint address from the given text
        Logger.getInstance().setTranslator(new Function<String, String>(){
            @Override
            public String apply(String s) {
                return s.replace("https://service.example/new_api/connector.php", "");
            }
        });

        service = AppService.getInstance();
    }

    public synchronized static EmployeeServiceFactory getInstance(){
        if(instance == null){
            throw new NullPointerException("EmployeeServiceFactory not yet initialized");
        }
        return instance;
    }


    /**
     * Only the first call builds the services; later calls do nothing.
     */
    public static void init(Context context){
        if(instance == null){
            instance = new EmployeeServiceFactory(context);
        }
    }


    public AppService getService() {
        return service;
    }

}
