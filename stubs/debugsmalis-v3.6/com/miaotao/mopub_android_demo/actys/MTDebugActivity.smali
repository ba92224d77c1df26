# Stand-in for the maker's debug smali, which cannot be had here: a minimal Activity subclass
# under the name that ReBuildHelper's manifest makes the launcher.
.class public Lcom/miaotao/mopub_android_demo/actys/MTDebugActivity;
.super Landroid/app/Activity;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method
