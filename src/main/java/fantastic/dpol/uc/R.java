package fantastic.dpol.uc;

public final class R {
}
