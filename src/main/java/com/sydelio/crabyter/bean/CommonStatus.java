/*
 * A serializable type that declares no fields, so an instance carries only its type.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * The server's status answer; nothing reads a field of it yet.
 */
public class CommonStatus implements Serializable {

	private static final long serialVersionUID = 1L;
}
