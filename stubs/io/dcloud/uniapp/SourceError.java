// Stand-in for the uni-app x runtime's SourceError: the original error behind a UniError.
package io.dcloud.uniapp;

public class SourceError extends Exception {
    private String subject;
    private Number code;

    public SourceError(String message) { super(message); }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setCode(Number code) { this.code = code; }
}
