/*
 * Marker type that every holder requires its components to implement.
 */
package com.lansalor.commondi.component.base

interface BaseComponent
