/*
 * Turns any object into a JSON string, using a new Gson instance on each call.
 */
package com.evsario.itracking.Utility;

import com.google.gson.Gson;

public class JsonUtility<T> {

    public String objToJson(T obj) {
        return new Gson().toJson(obj);
    }

}
