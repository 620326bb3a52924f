package com.misarex.http;

/**
 * Status of a request as passed to BusinessResponse; it carries no data.
 */
public class AjaxStatus {
}
