package com.calbedor.util;

/**
 * javascript调用的接口基类
 * 
 */
public class JavaScriptInterfaceBase {
}
