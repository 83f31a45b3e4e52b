/*
 * Empty Serializable class with no fields or methods.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

public class ImgCategory implements Serializable {
}
