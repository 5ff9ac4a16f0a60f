/*
 * Subclass of MyWebService with an empty body, adding nothing.
 */
package com.talrorel.mobile;

public class MyWebService1 extends MyWebService{
}
