/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.belratix.app.view;

public class ProceduralLandDriveStar {}
