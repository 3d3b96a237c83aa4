package com.syrevel.valroto.models;

/**
 * Response of PUT workorders/{id}/status, parsed with Gson. Nothing reads it.
 */
public class StatusChange
{
    private long workOrderId;
    private int newStatusId;
}
