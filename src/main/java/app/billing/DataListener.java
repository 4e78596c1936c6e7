/*
 * Callback for a string map delivered to billing listeners.
 */
package app.billing;

import java.util.Map;

interface DataListener {
    void onData(Map<String, String> data);
}
