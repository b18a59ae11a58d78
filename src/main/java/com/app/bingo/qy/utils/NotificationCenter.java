/*
 * Name-keyed event bus dispatched by reflection. Register stores, for each event name, one entry
 * per listener object holding a method name. Broadcast invokes that method, which must be declared
 * on the listener's own class and take a single Map, passing it the params. DoInit must run first
 * because the map starts null; earlier calls fail inside their catch blocks.
 */
package com.app.bingo.qy.utils;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationCenter {

    private static NotificationCenter mInstance = null;

    /**
     * Maps an event name to an inner map of listener object to EventData; because the inner map is
     * keyed by the object, registering the same object again for a name keeps only the latest
     * method.
     */
    private Map maps = null;


    public static NotificationCenter GetInstance(){
        if(mInstance == null){
            mInstance = new NotificationCenter();
        }
        return mInstance;
    }

    public void DoInit(){
        maps = new HashMap();
    }

    public  void Register(String name,Object object,String method)  {
        try {
            EventData data = new EventData();
            data.object = object;
            data.ref = object.getClass();
            data.method = method;
            Map sub_maps = null;
            if(maps.containsKey(name)){
                sub_maps = (Map)maps.get(name);
            }else{
                sub_maps = new HashMap();
                maps.put(name,sub_maps);
            }
            sub_maps.put(object,data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public  void Remove(String name,Object object){
        try {
            if(!maps.containsKey(name)){
                return;
            }
            Map sub_maps = (Map)maps.get(name);
            if(!sub_maps.containsKey(object)){
                return;
            }
            sub_maps.remove(object);
            // When the last listener for a name is removed, the name is dropped, so Broadcast
            // returns early for it.
            if(sub_maps.size() == 0){
                maps.remove(name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public  void Broadcast(String name, Map params){
        try{

            if(!maps.containsKey(name)){
                return;
            }

            Map sub_maps = (Map)maps.get(name);
            // Listeners are called in HashMap order, not in registration order.
            Iterator it = sub_maps.values().iterator();

           while (it.hasNext()){
               EventData data = (EventData)it.next();
               // getDeclaredMethod ignores inherited methods, and invoke rejects methods that are
               // not accessible; an exception from any listener stops delivery to the remaining
               // listeners.
               Method method = data.ref.getDeclaredMethod(data.method,Map.class);
               method.invoke(data.object,params);
           }

        }catch (Exception e){
            Log.e("NotificationCenter", "Broadcast: " + e);
            e.printStackTrace();
        }
    }

    class EventData{
        public Object object;
        public Class ref;
        public String method;
    }
}
