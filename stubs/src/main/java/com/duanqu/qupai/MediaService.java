/*
 * Stand-in for the Qupai SDK's com.duanqu.qupai.MediaService: only the type of an unused field here.
 */
package com.duanqu.qupai;

public interface MediaService {
}
