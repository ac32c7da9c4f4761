/*
 * Job lifecycle statuses with a case-insensitive parser and a display-label mapping. fromString
 * accepts constant names, while getName produces customer-facing labels, so a label often differs
 * from any name fromString accepts and cannot always be parsed back.
 */
package com.allator.pro.apiManager.enums;

public enum JobStatus {
    REQUEST, LEAD, DENY_REQUEST, QUESTION, VISIT_REQUESTED, VISIT_SCHEDULED, QUOTE_REQUESTED, QUOTE, QUOTE_UNDER_REVISION, AUTO_APPROVED_QUOTE, APPROVED_QUOTE, ASSIGNED,PENDING
    , JOB_SCHEDULE_REQUESTED, JOB_SCHEDULE_CONFIRMED, SCHEDULED, STARTED, COMPLETED, INVOICE, APPROVED_INVOICE, CLOSED, ACCEPTED,CANCELLED,EMP_ACCEPTED,EMP_DECLINED,EMP_CANCELLED,JOB_CLOSED;
    /**
     * Holds the last label computed by getName or stored by setName; there is one field per
     * constant, so every holder of that constant shares it.
     */
    private String name;


    /**
     * Returns the first constant whose name equals the text ignoring case; "visit_scheduled" gives
     * VISIT_SCHEDULED, while null, empty or label text such as "JOB STARTED" gives null.
     */
    public static JobStatus fromString(String status) {
        for (JobStatus jobStatus : JobStatus.values()) {
            if (jobStatus.name().equalsIgnoreCase(status)) {
                return jobStatus;
            }
        }
        return null;
    }

    /**
     * Returns a display label for this status; unmapped statuses keep their constant name.
     */
    public String getName() {
        // Seeds the label with the constant name before any branch replaces it; REQUEST, QUESTION,
        // QUOTE_REQUESTED, ASSIGNED, PENDING, SCHEDULED and CANCELLED have no branch below.
        this.name = name();

        for (JobStatus status : JobStatus.values()) {
            // LEAD and ACCEPTED share the label "NEW REQUEST", so the label alone cannot tell them
            // apart.
            if (this.name().equalsIgnoreCase("LEAD")) {
                this.name = "NEW REQUEST";
                break;
            } else if (this.name().equalsIgnoreCase("ACCEPTED")) {
                this.name = "NEW REQUEST";
                break;
            } else if (this.name().equalsIgnoreCase("VISIT_REQUESTED")) {
                this.name = "AWAITING VISIT CONFIRMATION";
                break;
            } else if (this.name().equalsIgnoreCase("VISIT_SCHEDULED")) {
                this.name = "VISIT CONFIRMED";
                break;
            } else if (this.name().equalsIgnoreCase("QUOTE")) {
                this.name = "WAITING FOR QUOTE APPROVAL";
                break;
            } else if (this.name().equalsIgnoreCase("QUOTE_UNDER_REVISION")) {
                this.name = "REVISE QUOTE";
                break;
            } else if (this.name().equalsIgnoreCase("APPROVED_QUOTE")) {
                // APPROVED_QUOTE and, in the next branch, AUTO_APPROVED_QUOTE both show as "QUOTE
                // APPROVED".
                this.name = "QUOTE APPROVED";
                break;
            } else if (this.name().equalsIgnoreCase("AUTO_APPROVED_QUOTE")) {
                this.name = "QUOTE APPROVED";
                break;
            } else if (this.name().equalsIgnoreCase("JOB_SCHEDULE_REQUESTED")) {
                this.name = "AWAITING JOB SCHEDULE CONFIRMATION";
                break;
            } else if (this.name().equalsIgnoreCase("JOB_SCHEDULE_CONFIRMED")) {
                this.name = "JOB SCHEDULED";
                break;
            } else if (this.name().equalsIgnoreCase("STARTED")) {
                this.name = "JOB STARTED";
                break;
            } else if (this.name().equalsIgnoreCase("COMPLETED")) {
                this.name = "JOB COMPLETED";
                break;
            } else if (this.name().equalsIgnoreCase("INVOICE")) {
                this.name = "WAITING FOR INVOICE APPROVAL";
                break;
            } else if (this.name().equalsIgnoreCase("APPROVED_INVOICE")) {
                this.name = "PAYMENT PENDING";
                break;
            } else if (this.name().equalsIgnoreCase("CLOSED")) {
                this.name = "CLOSED";
                break;
            } else if (this.name().equalsIgnoreCase("EMP_ACCEPTED")) {
                // EMP_ACCEPTED is labelled "ACCEPTED", which is another constant's name, so
                // fromString on this label returns ACCEPTED rather than EMP_ACCEPTED.
                this.name = "ACCEPTED";
                break;
            } else if (this.name().equalsIgnoreCase("EMP_DECLINED")) {
                this.name = "EMPLOYEE DECLINED";
                break;
            } else if (this.name().equalsIgnoreCase("EMP_CANCELLED")) {
                this.name = "JOB CANCELLED FOR EMPLOYEE";
                break;
            } else if (this.name().equalsIgnoreCase("JOB_CLOSED")) {
                this.name = "JOB CLOSED";
                break;
            } else if (this.name().equalsIgnoreCase("DENY_REQUEST")) {
                this.name = "REQUEST DENIED";
                break;
            }
        }
        // Returns the label just stored, e.g. STARTED gives "JOB STARTED" and INVOICE gives
        // "WAITING FOR INVOICE APPROVAL".
        return name;
    }

    /**
     * A value stored here is replaced by the next getName call, which always recomputes the label
     * first.
     */
    public void setName(String name) {
        this.name = name;
    }

}
