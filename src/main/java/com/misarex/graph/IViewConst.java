/*
 * Empty marker interface that declares no constants or methods.
 */
package com.misarex.graph;

public interface IViewConst {
}
