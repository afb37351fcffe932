/*
 * Converts a StoreBranch to and from JSON with Gson; a null input or any exception during
 * conversion prints the stack trace where relevant and yields null rather than propagating.
 */
package org.it.itian.okani.database.orm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class StoreBranchMarshaller {
    /**
     * Built once from an anonymous TypeToken subclass; unmarshall passes this type to fromJson, so
     * its clazz argument does not change what is parsed.
     */
    private static Type storeBranchType= new TypeToken<StoreBranch>(){}.getType();
    private static Gson gson = new Gson();

    public static String marshall(StoreBranch storeBranch) {
        String strStoreBransh = null;
        if (storeBranch != null) {
            try {
                strStoreBransh = gson.toJson(storeBranch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strStoreBransh;
    }

    public static StoreBranch unmarshall(Class<StoreBranch> clazz, String json) {
        StoreBranch storeBranch = null;
        // A null or zero-length string skips parsing and returns null.
        if(json != null && json.length() != 0){
            try {
                Gson gson = new Gson();
                storeBranch = gson.fromJson(json,storeBranchType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storeBranch;
    }
}
