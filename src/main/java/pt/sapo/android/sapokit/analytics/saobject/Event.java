/*
 * Holds one analytics event and turns it into an indented JSON string. The event has identifying
 * fields, three attribute maps and a list of typed metrics. The add methods create each map and
 * the metric list the first time they are used, so the matching getters return null until then.
 * toJson needs a non-empty type and domain, a non-null timestamp and version, and at least one
 * metric; otherwise it throws SapoKitException. eventTag, cumulative, startSession,
 * lastSessionDuration and sessionId are not written to the JSON.
 */
package pt.sapo.android.sapokit.analytics.saobject;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.android.sapokit.analytics.Log;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

public class Event {

    private static final String TAG = "SapoAnalytics_Event";
    protected int           eventTag;
    protected String        type;
    protected long          cumulative;
    protected boolean       startSession;
    protected long          lastSessionDuration;
    protected Long          timestamp;
    protected String        domain;
    protected Integer       version;
    protected String        sessionId;
    protected Map<String, String> stringAttributes;
    protected Map<String, String[]> listAttributes;
    protected Map<String, String> distinctAttributes;
    protected List<Metric>  metrics;

    public long getCumulative() {
        return cumulative;
    }

    public void setCumulative(long cumulative) {
        this.cumulative = cumulative;
    }

    public int getEventTag() {
        return eventTag;
    }

    public void setEventTag(int eventTag) {
        this.eventTag = eventTag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStartSession() {
        return startSession;
    }

    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    public long getLastSessionDuration() {
        return lastSessionDuration;
    }

    public void setLastSessionDuration(long lastSessionDuration) {
        this.lastSessionDuration = lastSessionDuration;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Map<String, String> getStringAttributes() {
        return stringAttributes;
    }

    /**
     * Calling this again with the same key replaces the earlier value. The map is a HashMap, so
     * key order is not kept in the output.
     */
    public void addStringAttribute(String key, String values) {
        if (this.stringAttributes == null)
            this.stringAttributes = new HashMap<String, String>();
        this.stringAttributes.put(key, values);
    }

    public Map<String, String[]> getListAttributes() {
        return listAttributes;
    }

    /**
     * The varargs array is stored as given. Null or empty entries are only filtered out later, in
     * toJson.
     */
    public void addListAttribute(String key, String... values) {
        if (this.listAttributes == null)
            this.listAttributes = new HashMap<String, String[]>();
        this.listAttributes.put(key, values);
    }

    public Map<String, String> getDistinctAttributes() {
        return distinctAttributes;
    }

    /**
     * Calling this again with the same key replaces the earlier value, as with string attributes.
     */
    public void addDistinctAttribute(String key, String value) {
        if (this.distinctAttributes == null)
            this.distinctAttributes = new HashMap<String, String>();

        this.distinctAttributes.put(key, value);
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void addMetricAbsolute(String key, Double value) {
        addMetric(Metric.MetricType.absolute, key, value);
    }

    public void addMetricCounter(String key, Double value) {
        addMetric(Metric.MetricType.counter, key, value);
    }

    public void addMetricGauge(String key, Double value) {
        addMetric(Metric.MetricType.gauge, key, value);
    }

    /**
     * Each call appends a new Metric, so repeated keys produce duplicate entries. A null type or
     * empty name is accepted here; toJson later logs such a metric and skips it.
     */
    public void addMetric(Metric.MetricType type, String key, Double value) {
        if (this.metrics == null)
            this.metrics = new ArrayList<Metric>();
        Metric metric = new Metric();
        metric.type = type;
        metric.name = key;
        metric.value = value;
        this.metrics.add(metric);
    }
    
    /**
     * identSpaces is passed to JSONObject.toString(int) as the number of spaces of indentation for
     * each nesting level.
     */
    public String toJson(int identSpaces) throws SapoKitException {
        // All required fields are checked before anything is built. A missing one raises the "not
        // initialized" exception, not a JSONException.
        if (!TextUtils.isEmpty(type)
                && timestamp != null
                && !TextUtils.isEmpty(domain)
                && version != null
                && metrics != null
                && !metrics.isEmpty()) {

            JSONObject jEvent = new JSONObject();
            try {
                jEvent.put("type", type);
                jEvent.put("timestamp", timestamp);
                jEvent.put("domain", domain);
                jEvent.put("version", version);

                if (stringAttributes != null && !stringAttributes.isEmpty()) {
                    JSONObject jStringAttributes = new JSONObject(stringAttributes);
                    jEvent.putOpt("string_attributes", jStringAttributes);
                }

                // Each key keeps only its non-empty values, and each dropped value is logged. The
                // kept values are written as one string that looks like a JSON array, not as a
                // JSONArray. For example, values {"a", "", "b"} store the text ["a", "b"] under
                // that key. A key left with no values is skipped, but list_attributes is still
                // added, even if the object ends up empty.
                if (listAttributes != null && !listAttributes.isEmpty()) {
                    JSONObject jListAttributes = new JSONObject();
                    Iterator<String> iterator = listAttributes.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String[] valueArray = listAttributes.get(key);
                        ArrayList<String> values = new ArrayList<String>();
                        if (valueArray != null && valueArray.length > 0) {
                            for (String value : valueArray) {
                                if (!TextUtils.isEmpty(value)) {
                                    values.add(value);
                                } else {
                                    Log.w(TAG, "toJson() - key " + key + "has no value.");
                                }
                            }
                        } else {
                            Log.w(TAG, "toJson() - key " + key + "has no value.");
                        }
                        if (values != null && !values.isEmpty()) {
                            jListAttributes.put(key, "[\"" + TextUtils.join("\", \"", values) + "\"]");
                        }
                    }
                    jEvent.putOpt("list_attributes", jListAttributes);
                }

                if (distinctAttributes != null && !distinctAttributes.isEmpty()) {
                    JSONObject jDistinctAttributes = new JSONObject(distinctAttributes);
                    jEvent.putOpt("distinct_attributes", jDistinctAttributes);
                }

                // A metric is written only if it has a type and a non-empty name; otherwise it is
                // logged and left out. The metrics array is always added, even if every metric was
                // rejected.
                JSONArray jMetricArray = new JSONArray();
                for (Metric metric : metrics) {
                    if (metric.type != null && !TextUtils.isEmpty(metric.name) && metric.type != null) {
                        JSONObject jMetric = new JSONObject();
                        jMetric.put("type", metric.type.name());
                        jMetric.put("name", metric.name);
                        jMetric.put("value", metric.value);
                        jMetricArray.put(jMetric);
                    } else {
                        Log.e(TAG, "toJson() - Invalid metric. Some values are not filled. type=" + metric.type + ", name=" + metric.name + ", type=" + metric.type);
                    }
                }
                jEvent.put("metrics", jMetricArray);

                // Serialization happens inside the try block, so a JSONException thrown here is
                // also wrapped as a SapoKitException.
                return jEvent.toString(identSpaces);
            } catch (JSONException e) {
                throw new SapoKitException("Unable to add field to json.", e);
            }
        } else {
            throw new SapoKitException("Some of the values are not initialized.");
        }
    }

    /**
     * Plain holder for one metric. Its fields are protected so that Event.addMetric can fill them
     * directly.
     */
    public static class Metric {

        protected MetricType type;
        protected String name;
        protected Double value;

        public MetricType getType() {
            return type;
        }

        public void setType(MetricType type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        /**
         * The constant name is written as the metric's "type" string through name(), so renaming a
         * constant changes the JSON output.
         */
        public enum MetricType {
            counter, absolute, gauge
        }
    }
}
