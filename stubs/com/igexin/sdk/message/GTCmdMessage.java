// Stand-in for the GeTui push SDK's command result (GeTui is not served here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
