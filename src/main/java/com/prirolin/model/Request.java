package com.prirolin.model;

/**
 * The optional request that a PzAsyncTask serves; every caller passes null.
 */
public class Request {
}
