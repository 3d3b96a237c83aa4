package com.syrevel.valroto.models;

/**
 * Labor transaction, sent with Gson as the body of PUT workorders/{id}/transactions/labor and
 * parsed the same way from its response.
 */
public class TransactionModel
{
    private double actualHours;
    private String transactionDate;
    private long workOrderId;

    public TransactionModel(double hours, String dateTime, long workOrderId)
    {
        this.actualHours = hours;
        this.transactionDate = dateTime;
        this.workOrderId = workOrderId;
    }
}
