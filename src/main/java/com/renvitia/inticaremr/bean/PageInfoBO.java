package com.renvitia.inticaremr.bean;

/**
 * Paging info of a list response.
 */
public class PageInfoBO {
}
