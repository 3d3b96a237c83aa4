/*
 * Carries the work order id, file URL, file name and description for an attachment upload as plain
 * fields set once in the constructor, with no JSON backing, unlike the attachment models.
 */
package com.valroto.dudesdk.models;

public class FFAttachmentUploadModel {

    private long   workOrderId;
    private String fileUrl;
    private String fileName;
    private String description;

    public FFAttachmentUploadModel(long workOrderId, String fileUrl, String fileName, String description) {
        this.workOrderId = workOrderId;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.description = description;
    }

    public long getWorkOrderId() { return workOrderId; }
    public String getFileUrl() { return fileUrl; }
    public String getFileName() { return fileName; }
    public String getDescription() { return description; }
}
