// Stand-in for Baidu's CoordType: the coordinate system the SDK's points are in.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
