/*
 * Metric record whose full constructor fixes the service id to wmb and wraps its single value in a
 * one-element array.
 */
package com.norletor.wmb.messagingbus.model;

public class Metric {
    private String serviceId;
    private String category;
    private String componentId;
    private String metricLabel;
    private Long[] value;
    private String type;

    /**
     * Leaves every field null.
     */
    public Metric() {

    }

    public Metric(String category, String component, String metric, String type, Long value) {
        this.serviceId = "wmb";
        this.category = category;
        // The component gets a prefix, so session becomes client.android.session.
        this.componentId = "client.android." + component;
        this.metricLabel = metric;
        // A null value still produces an array of length one that holds null.
        this.value = new Long[]{value};
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getCategory() {
        return category;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getMetricLabel() {
        return metricLabel;
    }

    public Long[] getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
