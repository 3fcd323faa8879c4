package fantastic.dpol.uc;

/**
 * No attribute resources are declared, so this class has no fields.
 */
public final class R$attr {
}
