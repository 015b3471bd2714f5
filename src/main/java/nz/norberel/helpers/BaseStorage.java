/*
 * Process-wide key-value settings kept in a private SharedPreferences file. Static methods forward
 * to one InternalStorage instance. init must run with a Context before any other call, because
 * every static method uses the instance it creates. The static methods are synchronized on the
 * class and the inner methods on the instance, so reads and writes run one at a time. With
 * USE_VALUES false, every write commits at once and every read goes to the preferences, and the
 * in-memory map is never used. String arrays are stored as string sets, so they share storage with
 * the set methods.
 */
package nz.norberel.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseStorage {
    /**
     * Compile-time switch. When true, values would live only in mValues and be lost with the
     * process; as set to false, every branch below uses SharedPreferences.
     */
    private static final boolean USE_VALUES = false;
    /**
     * Null until init runs, so calling any accessor first throws NullPointerException.
     */
    private static InternalStorage mStorage = null;
    /**
     * Name of the preferences file, opened in private mode.
     */
    private static String PREFERENCES_NAME = "nz.belveno.mcs";


    /**
     * Each call builds a new InternalStorage and replaces the previous one.
     */
    public static void init(Context context) {
        mStorage = new InternalStorage(context);
    }

    public static synchronized void remove(String key) {
        mStorage.remove(key);
    }

    public static synchronized void set(String key, String[] values) {
        mStorage.set(key, values);
    }

    public static synchronized void set(String key, Set<String> values) {
        mStorage.set(key, values);
    }

    public static synchronized void set(String key, String value) {
        mStorage.set(key, value);
    }

    public static synchronized void set(String key, boolean value) {
        mStorage.set(key, value);
    }

    public static synchronized void set(String key, int value) {
        mStorage.set(key, value);
    }

    public static synchronized void set(String key, long value) {
        mStorage.set(key, value);
    }

    public static synchronized void set(String key, float value) {
        mStorage.set(key, value);
    }


    public static synchronized String getString(String key) {
        return mStorage.getString(key);
    }

    public static synchronized String[] getStringArray(String key) {
        return mStorage.getStringArray(key);
    }

    public static synchronized Set<String> getStringSet(String key) {
        return mStorage.getStringSet(key);
    }

    public static synchronized Boolean getBoolean(String key) {
        return mStorage.getBoolean(key);
    }

    public static synchronized int getInt(String key) {
        return mStorage.getInt(key);
    }

    public static synchronized long getLong(String key) {
        return mStorage.getLong(key);
    }

    public static synchronized float getFloat(String key) {
        return mStorage.getFloat(key);
    }


    /**
     * Holds the preferences handle and the editor from the latest write, and every method is
     * synchronized on this instance.
     */
    private static class InternalStorage {
        private SharedPreferences mSharedPreferences;
        private SharedPreferences.Editor mSharedEditor;

        /**
         * Thread-safe map, used only when USE_VALUES is true.
         */
        private Map<String, Object> mValues;

        public InternalStorage(Context context) {
            mValues = new ConcurrentHashMap<>();
            init(context);
        }


        private synchronized void init(Context context) {
            // The editor is still null on a newly built instance, so on the constructor's call the
            // preferences are always fetched.
            boolean isInitialised = mSharedPreferences != null && mSharedEditor != null;
            if (!isInitialised) {
                mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            }
        }

        public synchronized void remove(String key) {
            if (USE_VALUES) {
                mValues.remove(key);
            } else {
                // A fresh editor is taken for every write. commit() writes synchronously before
                // the method returns, so a following get sees the new value.
                mSharedEditor = mSharedPreferences.edit();
                mSharedEditor.remove(key);
                mSharedEditor.commit();
            }
        }

        public synchronized void set(String key, String[] values) {
            if (USE_VALUES) {
                mValues.put(key, values);
            } else {
                if (values == null) {
                    // A null array removes the key, so getStringArray later returns null.
                    remove(key);
                } else {
                    // Going through a set drops duplicates and order. For example, [a, b, a] is
                    // stored as {a, b}, and reading it back may give b, a.
                    Set<String> stringSet = new HashSet(Arrays.asList(values));
                    set(key, stringSet);
                }
            }
        }

        /**
         * putStringSet and getStringSet exist only from Honeycomb onward, and the annotation tells
         * lint to accept their use.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public synchronized void set(String key, Set<String> values) {
            if (USE_VALUES) {
                mValues.put(key, values);
            } else {
                if (values == null) {
                    // Null removes the key rather than storing an empty set.
                    remove(key);
                } else {
                    mSharedEditor = mSharedPreferences.edit();
                    mSharedEditor.putStringSet(key, values);
                    mSharedEditor.commit();
                }
            }
        }

        public synchronized void set(String key, String value) {
            if (USE_VALUES) {
                mValues.put(key, value);
            } else {
                if (value == null) {
                    // Null removes the key, so getString returns null again.
                    remove(key);
                } else {
                    mSharedEditor = mSharedPreferences.edit();
                    mSharedEditor.putString(key, value);
                    mSharedEditor.commit();
                }
            }
        }

        public synchronized void set(String key, boolean value) {
            if (USE_VALUES) {
                mValues.put(key, value);
            } else {
                mSharedEditor = mSharedPreferences.edit();
                mSharedEditor.putBoolean(key, value);
                mSharedEditor.commit();
            }
        }

        public synchronized void set(String key, int value) {
            if (USE_VALUES) {
                mValues.put(key, value);
            } else {
                mSharedEditor = mSharedPreferences.edit();
                mSharedEditor.putInt(key, value);
                mSharedEditor.commit();
            }
        }

        public synchronized void set(String key, long value) {
            if (USE_VALUES) {
                mValues.put(key, value);
            } else {
                mSharedEditor = mSharedPreferences.edit();
                mSharedEditor.putLong(key, value);
                mSharedEditor.commit();
            }
        }

        public synchronized void set(String key, float value) {
            if (USE_VALUES) {
                mValues.put(key, value);
            } else {
                mSharedEditor = mSharedPreferences.edit();
                mSharedEditor.putFloat(key, value);
                mSharedEditor.commit();
            }
        }


        public synchronized String getString(String key) {
            String returnValue = null;
            if (USE_VALUES) {
                returnValue = (String) mValues.get(key);
            } else {
                returnValue = mSharedPreferences.getString(key, null);
            }
            return returnValue;
        }

        public synchronized String[] getStringArray(String key) {
            String[] returnValue;
            if (USE_VALUES) {
                returnValue = (String[]) mValues.get(key);
            } else {
                // The array is rebuilt from the stored set, so its order need not match the order
                // that was saved.
                Set<String> stringSet = getStringSet(key);
                if (stringSet == null) {
                    returnValue = null;
                } else {
                    String[] stringArray = new String[0];
                    returnValue = stringSet.toArray(stringArray);
                }
            }
            return returnValue;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public synchronized Set<String> getStringSet(String key) {
            Set<String> returnValue;
            if (USE_VALUES) {
                returnValue = (Set<String>) mValues.get(key);
            } else {
                returnValue = mSharedPreferences.getStringSet(key, null);
            }
            return returnValue;
        }


        public synchronized Boolean getBoolean(String key) {
            Boolean returnValue = null;
            if (USE_VALUES) {
                returnValue = (Boolean) mValues.get(key);
            } else {
                // In this mode a missing key reads as false, so the Boolean result is never null
                // here.
                returnValue = mSharedPreferences.getBoolean(key, false);
            }
            return returnValue;
        }

        public synchronized int getInt(String key) {
            int returnValue = -1;
            if (USE_VALUES) {
                returnValue = (int) mValues.get(key);
            } else {
                // A missing key reads as -1, which cannot be told apart from a stored -1.
                returnValue = mSharedPreferences.getInt(key, -1);
            }
            return returnValue;
        }


        public synchronized long getLong(String key) {
            long returnValue = -1;
            if (USE_VALUES) {
                returnValue = (long) mValues.get(key);
            } else {
                // A missing key reads as -1, the same default that getInt uses.
                returnValue = mSharedPreferences.getLong(key, -1);
            }
            return returnValue;
        }

        public synchronized float getFloat(String key) {
            float returnValue = -1;
            if (USE_VALUES) {
                returnValue = (float) mValues.get(key);
            } else {
                // A missing key reads as -1.0f.
                returnValue = mSharedPreferences.getFloat(key, -1);
            }
            return returnValue;
        }
    }
}
