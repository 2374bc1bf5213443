package ratesapi.fx.common.services.idgenerator;

/**
 * Hands out ids that are unique within the process.
 */
public interface IdGenerator
{
    public String generateId();
}
