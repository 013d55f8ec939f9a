/*
 * Holds only the Alibaba Cloud OSS endpoint, as a plain-http instance field.
 */
package com.bravoto.wanpai.util;

/**
 * 描述:oss工具类
 */
public class OssUtil
{
    public String endpoint = "http://oss-cn-beijing.aliyuncs.com";

}
