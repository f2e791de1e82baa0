package com.miui.touchassistant;

public final class R {

    public static final class anim {
    }

    public static final class array {
    }

    public static final class attr {
        public static int a = 0x7f0404d0;
    }

    public static final class color {
        public static int a = 0x7f060033;
        public static int b = 0x7f060034;
        public static int c = 0x7f060583;
        public static int d = 0x7f060593;
        public static int e = 0x7f060594;
    }

    public static final class dimen {
        public static int a = 0x7f070063;
        public static int b = 0x7f07006e;
        public static int c = 0x7f07006f;
        public static int d = 0x7f070070;
        public static int e = 0x7f070071;
        public static int f = 0x7f070074;
        public static int g = 0x7f070077;
        public static int listBottomPadding = 0x7f0703f2;
        public static int listTopPadding = 0x7f0703f3;
        public static int j = 0x7f0703fd;
        public static int k = 0x7f0703fe;
        public static int l = 0x7f0703ff;
    }

    public static final class drawable {
        public static int a = 0x7f080074;
        public static int b = 0x7f080075;
        public static int actionBarIcon = 0x7f08007e;
        public static int d = 0x7f08008c;
        public static int e = 0x7f08008d;
        public static int f = 0x7f08008e;
        public static int g = 0x7f08008f;
        public static int h = 0x7f080090;
        public static int i = 0x7f080091;
        public static int j = 0x7f080093;
        public static int k = 0x7f080094;
        public static int l = 0x7f080095;
        public static int m = 0x7f080096;
        public static int n = 0x7f080098;
        public static int o = 0x7f080099;
        public static int p = 0x7f08009a;
        public static int q = 0x7f08009b;
        public static int r = 0x7f08009c;
        public static int s = 0x7f08009d;
        public static int t = 0x7f08009e;
        public static int u = 0x7f08009f;
        public static int v = 0x7f0800a0;
        public static int w = 0x7f0800a1;
        public static int x = 0x7f0800a2;
        public static int y = 0x7f0800a3;
        public static int z = 0x7f0800a4;
        public static int A = 0x7f0800a6;
        public static int B = 0x7f0800a7;
        public static int C = 0x7f08044c;
        public static int D = 0x7f08044f;
    }

    public static final class id {
        public static int a = 0x7f0a0061;
        public static int b = 0x7f0a0062;
        public static int c = 0x7f0a006b;
        public static int d = 0x7f0a00ab;
        public static int e = 0x7f0a00ac;
        public static int f = 0x7f0a00b7;
        public static int g = 0x7f0a00c6;
        public static int h = 0x7f0a00c7;
        public static int i = 0x7f0a00f3;
        public static int j = 0x7f0a00fd;
        public static int k = 0x7f0a0132;
        public static int l = 0x7f0a0147;
        public static int m = 0x7f0a0192;
        public static int n = 0x7f0a01a9;
        public static int o = 0x7f0a01cc;
        public static int p = 0x7f0a0282;
        public static int q = 0x7f0a0283;
    }

    public static final class integer {
    }

    public static final class layout {
        public static int a = 0x7f0d001c;
        public static int b = 0x7f0d001d;
        public static int c = 0x7f0d001e;
        public static int d = 0x7f0d001f;
        public static int e = 0x7f0d0020;
        public static int f = 0x7f0d0021;
        public static int g = 0x7f0d0025;
        public static int h = 0x7f0d0026;
        public static int i = 0x7f0d0028;
        public static int j = 0x7f0d0029;
        public static int k = 0x7f0d002a;
        public static int l = 0x7f0d002b;
        public static int m = 0x7f0d00d8;
        public static int n = 0x7f0d00df;
        public static int o = 0x7f0d00e1;
    }

    public static final class raw {
    }

    public static final class string {
        public static int a = 0x7f100023;
        public static int b = 0x7f100024;
        public static int c = 0x7f100025;
        public static int d = 0x7f100071;
        public static int e = 0x7f100073;
        public static int f = 0x7f100087;
        public static int g = 0x7f10008c;
        public static int h = 0x7f1000c9;
        public static int i = 0x7f1000d4;
        public static int j = 0x7f1000d6;
        public static int k = 0x7f1000e2;
        public static int l = 0x7f10014f;
        public static int m = 0x7f100150;
        public static int n = 0x7f100151;
        public static int o = 0x7f100153;
        public static int p = 0x7f100154;
        public static int q = 0x7f100155;
        public static int r = 0x7f100156;
        public static int s = 0x7f10015a;
        public static int t = 0x7f10015b;
        public static int u = 0x7f10015c;
        public static int v = 0x7f10015d;
        public static int w = 0x7f100160;
        public static int x = 0x7f100162;
        public static int y = 0x7f100164;
        public static int z = 0x7f100165;
        public static int A = 0x7f100166;
        public static int B = 0x7f10016d;
        public static int C = 0x7f10016e;
        public static int D = 0x7f10016f;
        public static int E = 0x7f100170;
        public static int F = 0x7f100172;
        public static int G = 0x7f100173;
        public static int privacyTitle = 0x7f10017b;
        public static int I = 0x7f10017d;
        public static int J = 0x7f10017e;
        public static int K = 0x7f100182;
        public static int L = 0x7f1001b5;
        public static int M = 0x7f1001b6;
        public static int N = 0x7f1001b7;
        public static int O = 0x7f1001b8;
        public static int P = 0x7f1001b9;
        public static int Q = 0x7f1001ba;
        public static int R = 0x7f1001bb;
        public static int S = 0x7f1001bc;
        public static int T = 0x7f1001bd;
        public static int U = 0x7f1001be;
        public static int V = 0x7f1001bf;
        public static int W = 0x7f1001ec;
        public static int X = 0x7f1001ed;
    }

    public static final class style {
    }

    public static final class styleable {
        public static int[] a = {
                0x7f04010b,
                0x7f04010e,
                0x7f0403bc
        };
        public static int b = 2;
        public static int[] c = {
                0x7f040260,
                0x7f0404d0
        };
        public static int d = 0;
        public static int e = 1;
    }

    public static final class xml {
        public static int a = 0x7f130002;
        public static int b = 0x7f130003;
        public static int c = 0x7f130004;
        public static int d = 0x7f130005;
    }
}
